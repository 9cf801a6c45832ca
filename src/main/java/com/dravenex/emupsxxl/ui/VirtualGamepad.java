/*
 * Tracks one finger at a time through onTouch. A down event claims the pad and records the origin
 * and the dead-zone gap, each move recomputes the arrow bits from that origin, and an up or cancel
 * of the same finger releases them. The getters expose this state for drawing the pad.
 */
package com.dravenex.emupsxxl.ui;

import android.view.MotionEvent;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.system.Preferences;

/**
 * Floating joypad (preference "virtual joypad", landscape only): a finger going down in the left
 * half of the view sets the origin, and its direction from there holds the arrows in EmuCore.
 */
public class VirtualGamepad {

	private static VirtualGamepad _instance = null;
	public static VirtualGamepad instance()
	{
		if (_instance == null)
			_instance = new VirtualGamepad();
		return _instance;
	}

	private float visibility;
	private float originX, originY;
	private float stickX, stickY;
	private float gap;
	/**
	 * A value of -1 means no finger owns the pad, and only then can a down event claim it, so a
	 * second finger is ignored while one is held.
	 */
	private int pointer_id = -1;

	public float getVisibility() { return visibility; }
	public float getStickX() { return stickX; }
	public float getStickY() { return stickY; }
	public float getStickXGap() { return gap; }
	public float getStickYGap() { return gap; }

	public void onTouch(MotionEvent e, int pointerIndex, int viewWidth, int viewHeight) {
		Preferences prefs = Preferences.instance();
		// With the pad off or in portrait, the event is dropped before any state changes.
		if (!prefs.isVirtualJoypadEnabled() || prefs.isPortraitEnabled()) return;

		EmuCore core = EmuCore.instance();
		int action = e.getActionMasked();

		// pointerIndex must be the pointer that went down, so the other pointers of the same
		// multitouch event can't claim the pad.
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && pointer_id == -1
				&& pointerIndex == e.getActionIndex() && e.getX(pointerIndex) < viewWidth / 2.0f)
		{
			// Example: an 800x480 view gives a gap of 57.6 px, so the dead zone is 28.8 px each
			// way.
			gap = 0.12f * Math.min(viewWidth, viewHeight);
			originX = stickX = e.getX(pointerIndex);
			originY = stickY = e.getY(pointerIndex);
			pointer_id = e.getPointerId(pointerIndex);
			visibility = 0.5f;
		}
		else if (action == MotionEvent.ACTION_MOVE && pointer_id != -1)
		{
			int index = e.findPointerIndex(pointer_id);
			// The tracked finger is absent from this event, so nothing is read.
			if (index < 0) return;
			stickX = e.getX(index);
			stickY = e.getY(index);

			// Beyond half the gap on an axis holds that direction; both axes give a diagonal.
			float dx = stickX - originX, dy = stickY - originY, dead = gap / 2.0f;
			int keys = 0;
			if (dx < -dead) keys |= EmuCore.KEY_LEFT;
			if (dx > dead) keys |= EmuCore.KEY_RIGHT;
			if (dy < -dead) keys |= EmuCore.KEY_UP;
			if (dy > dead) keys |= EmuCore.KEY_DOWN;
			// Clears every arrow first so a direction no longer held is released, then ORs in the
			// new bits and keeps the other buttons; dx 40 and dy -30 with a 28.8 dead zone give
			// RIGHT and UP.
			core.resetArrows();
			core.setKeys(core.getKeys() | keys);
		}
		else if (pointer_id != -1 && (action == MotionEvent.ACTION_CANCEL
				|| ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
						&& pointerIndex == e.getActionIndex() && e.getPointerId(pointerIndex) == pointer_id)))
		{
			// A cancel releases whichever finger it is, but an up releases only the tracked
			// finger.
			core.resetArrows();
			visibility = 0.0f;
			pointer_id = -1;
		}
	}
}
