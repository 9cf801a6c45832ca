package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Bottom of the right-hand diamond.
public class JoyButtonCross extends JoyButton {

	private static JoyButtonCross _instance = null;
	public static JoyButtonCross instance()
	{
		if (_instance == null)
			_instance = new JoyButtonCross();
		return _instance;
	}

	public JoyButtonCross() {
		super(EmuCore.KEY_CROSS, 0.882f, 0.82f, 0.06f, 0.82f, 0.81f);
	}
}
