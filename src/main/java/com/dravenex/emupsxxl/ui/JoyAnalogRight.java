package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Right analog pad, lower centre-right.
public class JoyAnalogRight extends JoyAnalog {

	private static JoyAnalogRight _instance = null;
	public static JoyAnalogRight instance()
	{
		if (_instance == null)
			_instance = new JoyAnalogRight();
		return _instance;
	}

	public JoyAnalogRight() {
		super(EmuCore.ANALOG_RIGHT, JoyStickAnalogRight.instance(), 0.66f, 0.72f, 0.12f, 0.78f, 0.90f);
	}
}
