package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Top-right row: R3, R2, R1.
public class JoyButtonR2 extends JoyButton {

	private static JoyButtonR2 _instance = null;
	public static JoyButtonR2 instance()
	{
		if (_instance == null)
			_instance = new JoyButtonR2();
		return _instance;
	}

	public JoyButtonR2() {
		super(EmuCore.KEY_R2, 0.88f, 0.10f, 0.06f, 0.80f, 0.60f);
	}
}
