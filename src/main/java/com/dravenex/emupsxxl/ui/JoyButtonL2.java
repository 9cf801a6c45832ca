package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Top-left row: L1, L2, L3.
public class JoyButtonL2 extends JoyButton {

	private static JoyButtonL2 _instance = null;
	public static JoyButtonL2 instance()
	{
		if (_instance == null)
			_instance = new JoyButtonL2();
		return _instance;
	}

	public JoyButtonL2() {
		super(EmuCore.KEY_L2, 0.12f, 0.10f, 0.06f, 0.20f, 0.60f);
	}
}
