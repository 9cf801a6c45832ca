package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Top-left row: L1, L2, L3.
public class JoyButtonL1 extends JoyButton {

	private static JoyButtonL1 _instance = null;
	public static JoyButtonL1 instance()
	{
		if (_instance == null)
			_instance = new JoyButtonL1();
		return _instance;
	}

	public JoyButtonL1() {
		super(EmuCore.KEY_L1, 0.05f, 0.10f, 0.06f, 0.08f, 0.60f);
	}
}
