package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Mouse secondary button (L1, as GameController maps a mouse).
public class JoyButtonMouseR extends JoyButton {

	private static JoyButtonMouseR _instance = null;
	public static JoyButtonMouseR instance()
	{
		if (_instance == null)
			_instance = new JoyButtonMouseR();
		return _instance;
	}

	public JoyButtonMouseR() {
		super(EmuCore.KEY_L1, 0.92f, 0.80f, 0.09f, 0.70f, 0.75f);
	}
}
