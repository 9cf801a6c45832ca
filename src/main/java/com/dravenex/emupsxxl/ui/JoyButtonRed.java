package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// GunCon trigger (primary, Circle as GameController maps it).
public class JoyButtonRed extends JoyButton {

	private static JoyButtonRed _instance = null;
	public static JoyButtonRed instance()
	{
		if (_instance == null)
			_instance = new JoyButtonRed();
		return _instance;
	}

	public JoyButtonRed() {
		super(EmuCore.KEY_CIRCLE, 0.90f, 0.75f, 0.10f, 0.70f, 0.75f);
	}
}
