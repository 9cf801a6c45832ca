package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// GunCon secondary button (Start as GameController maps it).
public class JoyButtonGrey1 extends JoyButton {

	private static JoyButtonGrey1 _instance = null;
	public static JoyButtonGrey1 instance()
	{
		if (_instance == null)
			_instance = new JoyButtonGrey1();
		return _instance;
	}

	public JoyButtonGrey1() {
		super(EmuCore.KEY_START, 0.76f, 0.86f, 0.06f, 0.30f, 0.70f);
	}
}
