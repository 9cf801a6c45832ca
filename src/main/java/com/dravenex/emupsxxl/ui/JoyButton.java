package com.dravenex.emupsxxl.ui;

import android.view.MotionEvent;

import com.dravenex.emulator.EmuCore;

import javax.microedition.khronos.opengles.GL10;

/**
 * An on-screen button holding one EmuCore key while pressed. Positions are the centre as fractions
 * of the view, size a fraction of the view like JoyArrows (0.81 of it in portrait); the image keeps
 * its aspect inside that square.
 */
public abstract class JoyButton extends Sprite {
	private int key;
	private float lx, ly, size, px, py;

	protected JoyButton(int key, float lx, float ly, float size, float px, float py) {
		this.key = key;
		this.lx = lx;
		this.ly = ly;
		this.size = size;
		this.px = px;
		this.py = py;
	}

	@Override
	public void draw(GL10 gl, EmuViewRenderer renderer) {
		updateRatio(renderer);

		alpha = 0.3f;
		float side = renderer.getWidth() * size * getRatioW();
		float cx = renderer.getWidth() * lx;
		float cy = renderer.getHeight() * ly;

		if (renderer.is_portrait)
		{
			side *= 0.81f;
			cx = renderer.getWidth() * px;
			cy = renderer.getHeight() * py;
			alpha = 1.0f;
		}

		float aspect = (float) texture[0].getHeight() / texture[0].getWidth();
		W = aspect > 1.0f ? side / aspect : side;
		H = aspect > 1.0f ? side : side * aspect;
		x = cx - W * 0.5f;
		y = cy - H * 0.5f;

		if (visible)
			Quad.draw(gl, texture[frame], x, y, W, H, new Color(1.0f, 1.0f, 1.0f, alpha), true);
	}

	// A finger going down on this button (only the pointer the event is about).
	protected boolean isPress(MotionEvent event, int id) {
		int action = event.getActionMasked();
		return (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
				&& id == event.getActionIndex() && isCollision(event, id);
	}

	// The tracked finger going up, or the gesture cancelled while one is tracked.
	protected boolean isRelease(MotionEvent event, int id) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL) return pointer_id != -1;
		return (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
				&& id == event.getActionIndex() && event.getPointerId(id) == pointer_id;
	}

	@Override
	public boolean onTouch(MotionEvent event, int id) {
		if (!visible) return false;

		EmuCore core = EmuCore.instance();
		if (isPress(event, id))
		{
			core.setKeys(core.getKeys() | key);
			pointer_id = event.getPointerId(id);
			frame = 1;
			vibrate();
		}
		else if (isRelease(event, id))
		{
			core.setKeys(core.getKeys() & ~key);
			pointer_id = -1;
			frame = 0;
		}
		return true;
	}
}
