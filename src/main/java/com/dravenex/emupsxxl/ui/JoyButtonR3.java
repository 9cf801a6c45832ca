package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Top-right row: R3, R2, R1.
public class JoyButtonR3 extends JoyButton {

	private static JoyButtonR3 _instance = null;
	public static JoyButtonR3 instance()
	{
		if (_instance == null)
			_instance = new JoyButtonR3();
		return _instance;
	}

	public JoyButtonR3() {
		super(EmuCore.KEY_R3, 0.81f, 0.10f, 0.06f, 0.68f, 0.60f);
	}
}
