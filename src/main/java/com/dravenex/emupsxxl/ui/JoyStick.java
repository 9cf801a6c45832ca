package com.dravenex.emupsxxl.ui;

import android.view.MotionEvent;

import com.dravenex.emulator.EmuCore;

import javax.microedition.khronos.opengles.GL10;

/**
 * The knob drawn over the arrows, showing the direction held in EmuCore. Frame 0 none, 1
 * diagonal, 2 horizontal only, 3 vertical only. Takes no touch.
 */
public class JoyStick extends Sprite {

	private static JoyStick _instance = null;
	public static JoyStick instance()
	{
		if (_instance == null)
			_instance = new JoyStick();
		return _instance;
	}

	@Override
	public void draw(GL10 gl, EmuViewRenderer renderer) {
		JoyArrows arrows = JoyArrows.instance();
		int keys = EmuCore.instance().getKeys();

		int dx = ((keys & EmuCore.KEY_RIGHT) != 0 ? 1 : 0) - ((keys & EmuCore.KEY_LEFT) != 0 ? 1 : 0);
		int dy = ((keys & EmuCore.KEY_DOWN) != 0 ? 1 : 0) - ((keys & EmuCore.KEY_UP) != 0 ? 1 : 0);
		if (dx != 0 && dy != 0) frame = 1;
		else if (dx != 0) frame = 2;
		else if (dy != 0) frame = 3;
		else frame = 0;

		alpha = arrows.alpha;
		W = arrows.W * 0.5f;
		H = arrows.H * 0.5f;
		x = arrows.x + arrows.W * (0.5f + 0.2f * dx) - W * 0.5f;
		y = arrows.y + arrows.H * (0.5f + 0.2f * dy) - H * 0.5f;

		if (visible && arrows.visible)
			Quad.draw(gl, texture[frame], x, y, W, H, new Color(1.0f, 1.0f, 1.0f, alpha), true);
	}

	@Override
	public boolean onTouch(MotionEvent event, int id) {
		return false;
	}
}
