package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Mouse primary button (R1, as GameController maps a mouse).
public class JoyButtonMouseL extends JoyButton {

	private static JoyButtonMouseL _instance = null;
	public static JoyButtonMouseL instance()
	{
		if (_instance == null)
			_instance = new JoyButtonMouseL();
		return _instance;
	}

	public JoyButtonMouseL() {
		super(EmuCore.KEY_R1, 0.80f, 0.80f, 0.09f, 0.30f, 0.75f);
	}
}
