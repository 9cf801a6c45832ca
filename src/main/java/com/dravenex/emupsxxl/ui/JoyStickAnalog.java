package com.dravenex.emupsxxl.ui;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * The knob of an analog pad, half the pad's size, drawn at the pad centre plus the stick offset
 * (-128..127, 127 = half the pad). The pad tells it where it is each frame. Takes no touch.
 */
public class JoyStickAnalog extends Sprite {
	private float cx, cy, padW, padH;
	private int ox, oy;

	public void place(float cx, float cy, float padW, float padH, float alpha) {
		this.cx = cx;
		this.cy = cy;
		this.padW = padW;
		this.padH = padH;
		this.alpha = alpha;
	}

	public void setOffset(int ox, int oy) {
		this.ox = ox;
		this.oy = oy;
	}

	@Override
	public void draw(GL10 gl, EmuViewRenderer renderer) {
		W = padW * 0.5f;
		H = padH * 0.5f;
		x = cx + ox / 127.0f * padW * 0.5f - W * 0.5f;
		y = cy + oy / 127.0f * padH * 0.5f - H * 0.5f;

		if (visible)
			Quad.draw(gl, texture[frame], x, y, W, H, new Color(1.0f, 1.0f, 1.0f, alpha), true);
	}

	@Override
	public boolean onTouch(MotionEvent event, int id) {
		return false;
	}
}
