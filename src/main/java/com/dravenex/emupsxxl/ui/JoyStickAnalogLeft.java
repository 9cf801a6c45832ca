package com.dravenex.emupsxxl.ui;

public class JoyStickAnalogLeft extends JoyStickAnalog {

	private static JoyStickAnalogLeft _instance = null;
	public static JoyStickAnalogLeft instance()
	{
		if (_instance == null)
			_instance = new JoyStickAnalogLeft();
		return _instance;
	}
}
