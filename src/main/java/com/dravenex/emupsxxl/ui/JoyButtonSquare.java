package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Left of the right-hand diamond.
public class JoyButtonSquare extends JoyButton {

	private static JoyButtonSquare _instance = null;
	public static JoyButtonSquare instance()
	{
		if (_instance == null)
			_instance = new JoyButtonSquare();
		return _instance;
	}

	public JoyButtonSquare() {
		super(EmuCore.KEY_SQUARE, 0.812f, 0.70f, 0.06f, 0.70f, 0.75f);
	}
}
