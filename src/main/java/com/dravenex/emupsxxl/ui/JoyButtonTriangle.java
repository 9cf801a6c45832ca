package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Top of the right-hand diamond.
public class JoyButtonTriangle extends JoyButton {

	private static JoyButtonTriangle _instance = null;
	public static JoyButtonTriangle instance()
	{
		if (_instance == null)
			_instance = new JoyButtonTriangle();
		return _instance;
	}

	public JoyButtonTriangle() {
		super(EmuCore.KEY_TRIANGLE, 0.882f, 0.58f, 0.06f, 0.82f, 0.69f);
	}
}
