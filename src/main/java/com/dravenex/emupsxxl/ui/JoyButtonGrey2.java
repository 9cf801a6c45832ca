package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// GunCon tertiary button (Cross as GameController maps it).
public class JoyButtonGrey2 extends JoyButton {

	private static JoyButtonGrey2 _instance = null;
	public static JoyButtonGrey2 instance()
	{
		if (_instance == null)
			_instance = new JoyButtonGrey2();
		return _instance;
	}

	public JoyButtonGrey2() {
		super(EmuCore.KEY_CROSS, 0.64f, 0.86f, 0.06f, 0.30f, 0.82f);
	}
}
