/*
 * Draws an on-screen directional pad as a single shared sprite and turns touches on it into
 * direction bits in the emulator core's key state. draw recomputes the pad's size and position
 * each frame, and getArrowsValue measures touch points against that geometry. onTouch calls
 * resetArrows and then ORs in the new direction on down and move events inside the pad, and calls
 * only resetArrows when the pointer leaves or lifts. getArrowsValue sets a flag that onTouch
 * consumes, giving one vibration per direction change.
 */
package com.dravenex.emupsxxl.ui;

import android.view.MotionEvent;

import com.dravenex.emulator.EmuCore;

import javax.microedition.khronos.opengles.GL10;

public class JoyArrows extends Sprite {
	
	private static JoyArrows _instance = null;
	/**
	 * Created on first call; onTouch uses this same instance for its direction lookups.
	 */
	public static JoyArrows instance()
	{
		if (_instance == null)
			_instance = new JoyArrows();
		return _instance;
	}

	private boolean can_vibrate = false;

	@Override
	public void draw(GL10 gl, EmuViewRenderer renderer) {
		updateRatio(renderer);
		
		alpha = 0.3f;
		
		W = renderer.getWidth() * WIDTH_ARROWS * getRatioW();
		H = renderer.getHeight() * HEIGHT_ARROWS * getRatioH();

		x = renderer.getWidth() * X_POS_ARROWS;
		y = renderer.getHeight() * Y_POS_ARROWS - H * 0.5f;

		// In portrait the pad shrinks to 81%, sits near the bottom-left and is drawn fully opaque
		// instead of at 0.3 alpha.
		if (renderer.is_portrait)
		{
			W *= 0.81f;
			H *= 0.81f;
			x = renderer.getWidth() * 0.0f + W * 0.2f;
			y = renderer.getHeight() * 0.82f - H * 1.0f;
			alpha = 1.0f;
		}
		
		if (visible)
			Quad.draw(gl, texture[frame], x, y, W, H, new Color(1.0f, 1.0f, 1.0f, alpha), true);
	}
	private static final float WIDTH_ARROWS = 0.18f;
	private static final float HEIGHT_ARROWS = 0.18f;
	private static final float X_POS_ARROWS = 0.028f;
	private static final float Y_POS_ARROWS = 0.7f;

	// Collision id used for move events (tracked pointer)
	private static final int MOVE_COLLISION_ID = -2;

	public int getArrowsValue(float x, float y, int previous_keys) {
		float px = this.x + W / 2.0f;
		float py = this.y + H / 2.0f;

		// Dead zone around the centre: with W = 180, dx is about 19.1, so a touch within 19 px
		// horizontally sets neither LEFT nor RIGHT. Diagonals set two bits, such as LEFT|UP.
		float dx = W / 9.4f;
		float dy = H / 9.4f;

		int keys = 0;
		if (x < px - dx) keys |= EmuCore.KEY_LEFT;
		if (x > px + dx) keys |= EmuCore.KEY_RIGHT;
		if (y < py - dy) keys |= EmuCore.KEY_UP;
		if (y > py + dy) keys |= EmuCore.KEY_DOWN;

		// Vibration is flagged only for a non-empty direction that differs from the previous keys
		// masked by MASK_ARROWS, so holding the same direction does not vibrate again.
		if (((EmuCore.MASK_ARROWS & previous_keys) != keys) && (keys != 0))
		{
			can_vibrate = true;
		}

		return keys;
	}

	@Override
	public boolean onTouch(MotionEvent event, int id) {
		if (!visible) return false;
		
		EmuCore core = EmuCore.instance();
		int action = event.getActionMasked();
		// Read before resetArrows so getArrowsValue compares against the previous direction when
		// deciding to vibrate.
		int keys = core.getKeys();
		
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && isCollision(event, id)) 
		{
			core.resetArrows();
			core.setKeys(core.getKeys() | instance().getArrowsValue(event.getX(id), event.getY(id), keys));
			if (can_vibrate)
			{
				can_vibrate = false;
				vibrate();
			}
		}
		
		if (action == MotionEvent.ACTION_MOVE)
		{
			// Move events are tested against the tracked pointer, and coordinates come from
			// move_index rather than id.
			if (isCollision(event, MOVE_COLLISION_ID))
			{
				core.resetArrows();
				int keys_reset = core.getKeys();
				core.setKeys(instance().getArrowsValue(event.getX(move_index), event.getY(move_index), keys) | keys_reset);
				if (can_vibrate)
				{
					can_vibrate = false;
					vibrate();
				}
			}
			else
			{
				// Dragging off the pad drops any held direction.
				core.resetArrows();
			}	
		}
		
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) && isCollision(event, id)) 
		{
			core.resetArrows();
		}
		
		return true;
	}
}
