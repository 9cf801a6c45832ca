/*
 * Maps EmuCore's select key onto a JoyButton, and instance() builds one shared object on its first
 * call and returns it afterwards.
 */
package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Select, bottom centre.
public class Switch1 extends JoyButton {

	private static Switch1 _instance = null;
	public static Switch1 instance()
	{
		if (_instance == null)
			_instance = new Switch1();
		return _instance;
	}

	public Switch1() {
		super(EmuCore.KEY_SELECT, 0.46f, 0.92f, 0.06f, 0.42f, 0.90f);
	}
}
