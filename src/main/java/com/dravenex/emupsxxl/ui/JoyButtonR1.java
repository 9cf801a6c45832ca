package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Top-right row: R3, R2, R1.
public class JoyButtonR1 extends JoyButton {

	private static JoyButtonR1 _instance = null;
	public static JoyButtonR1 instance()
	{
		if (_instance == null)
			_instance = new JoyButtonR1();
		return _instance;
	}

	public JoyButtonR1() {
		super(EmuCore.KEY_R1, 0.95f, 0.10f, 0.06f, 0.92f, 0.60f);
	}
}
