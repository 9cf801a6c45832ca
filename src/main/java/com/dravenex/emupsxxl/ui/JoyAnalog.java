package com.dravenex.emupsxxl.ui;

import android.view.MotionEvent;

import com.dravenex.emulator.EmuCore;

import javax.microedition.khronos.opengles.GL10;

/**
 * An analog pad: the tracked finger's offset from the pad centre, half the pad mapping to 127,
 * drives one EmuCore stick and moves the knob sprite.
 */
public abstract class JoyAnalog extends JoyButton {
	private int side;
	private JoyStickAnalog knob;

	protected JoyAnalog(int side, JoyStickAnalog knob, float lx, float ly, float size, float px, float py) {
		super(0, lx, ly, size, px, py);
		this.side = side;
		this.knob = knob;
	}

	@Override
	public void draw(GL10 gl, EmuViewRenderer renderer) {
		super.draw(gl, renderer);
		knob.place(x + W * 0.5f, y + H * 0.5f, W, H, alpha);
	}

	private static int clamp(float v) {
		return (int) Math.max(-128.0f, Math.min(127.0f, v));
	}

	private void move(float fx, float fy) {
		int ox = clamp((fx - (x + W * 0.5f)) / (W * 0.5f) * 127.0f);
		int oy = clamp((fy - (y + H * 0.5f)) / (H * 0.5f) * 127.0f);
		EmuCore.instance().setAnalog(side, ox, oy);
		knob.setOffset(ox, oy);
	}

	@Override
	public boolean onTouch(MotionEvent event, int id) {
		if (!visible) return false;

		if (isPress(event, id))
		{
			pointer_id = event.getPointerId(id);
			move(event.getX(id), event.getY(id));
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointer_id != -1)
		{
			int index = event.findPointerIndex(pointer_id);
			if (index >= 0)
				move(event.getX(index), event.getY(index));
		}
		else if (isRelease(event, id))
		{
			EmuCore.instance().resetAnalog(side);
			knob.setOffset(0, 0);
			pointer_id = -1;
		}
		return true;
	}
}
