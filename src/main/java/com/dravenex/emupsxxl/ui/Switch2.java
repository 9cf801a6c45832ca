/*
 * Maps EmuCore's start key onto a JoyButton, and instance() builds one shared object on its first
 * call and returns it afterwards.
 */
package com.dravenex.emupsxxl.ui;

import com.dravenex.emulator.EmuCore;

// Start, bottom centre.
public class Switch2 extends JoyButton {

	private static Switch2 _instance = null;
	public static Switch2 instance()
	{
		if (_instance == null)
			_instance = new Switch2();
		return _instance;
	}

	public Switch2() {
		super(EmuCore.KEY_START, 0.54f, 0.92f, 0.06f, 0.58f, 0.90f);
	}
}
