package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Right of the right-hand diamond.
public class JoyButtonCircle extends JoyButton {

	private static JoyButtonCircle _instance = null;
	public static JoyButtonCircle instance()
	{
		if (_instance == null)
			_instance = new JoyButtonCircle();
		return _instance;
	}

	public JoyButtonCircle() {
		super(EmuCore.KEY_CIRCLE, 0.952f, 0.70f, 0.06f, 0.94f, 0.75f);
	}
}
