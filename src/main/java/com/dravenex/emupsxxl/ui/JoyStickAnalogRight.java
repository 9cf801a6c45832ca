package com.dravenex.emupsxxl.ui;

public class JoyStickAnalogRight extends JoyStickAnalog {

	private static JoyStickAnalogRight _instance = null;
	public static JoyStickAnalogRight instance()
	{
		if (_instance == null)
			_instance = new JoyStickAnalogRight();
		return _instance;
	}
}
