package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Left analog pad, lower centre-left.
public class JoyAnalogLeft extends JoyAnalog {

	private static JoyAnalogLeft _instance = null;
	public static JoyAnalogLeft instance()
	{
		if (_instance == null)
			_instance = new JoyAnalogLeft();
		return _instance;
	}

	public JoyAnalogLeft() {
		super(EmuCore.ANALOG_LEFT, JoyStickAnalogLeft.instance(), 0.34f, 0.72f, 0.12f, 0.22f, 0.90f);
	}
}
