package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Top-left row: L1, L2, L3.
public class JoyButtonL3 extends JoyButton {

	private static JoyButtonL3 _instance = null;
	public static JoyButtonL3 instance()
	{
		if (_instance == null)
			_instance = new JoyButtonL3();
		return _instance;
	}

	public JoyButtonL3() {
		super(EmuCore.KEY_L3, 0.19f, 0.10f, 0.06f, 0.32f, 0.60f);
	}
}
