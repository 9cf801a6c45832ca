/*
 * Checks drawing and touch input on a running game. game() starts the activity, an 800 by 480
 * FakeGL surface and a game, then draws one frame. FakeGL records each draw as a float array: the
 * texture handle, then left, top, right and bottom. It also records each upload per texture. Input
 * is sent to the activity as MotionEvents, placed inside a control's sprite by fractions of its
 * size. Results are read from the core's keys and screen, control visibility, the Vibrator shadow
 * and the count of root windows.
 */
package com.dravenex.emupsxxl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.system.Preferences;
import com.dravenex.emupsxxl.ui.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private MainActivity activity;
	private FakeGL gl;
	private final EmuCore core = EmuCore.instance();

	private FakeGL game() throws Exception {
		activity = App.start();
		gl = FakeGL.start(activity, 800, 480);
		App.runGame(activity, tmp.getRoot());
		gl.frame(activity);
		return gl;
	}

	private void touch(int action, float x, float y) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * fx and fy are fractions of the sprite's width and height: 0.5, 0.5 hits its centre, and 0.1,
	 * 0.5 a point near its left edge at mid height.
	 */
	private void touch(int action, Sprite s, float fx, float fy) {
		touch(action, s.x + s.W * fx, s.y + s.H * fy);
	}

	private static byte[] screenPixels() {
		Bitmap s = EmuCore.instance().getScreen();
		ByteBuffer b = ByteBuffer.allocate(s.getByteCount());
		s.copyPixelsToBuffer(b);
		return b.array();
	}

	/** A touch on the picture's (px, py) as last drawn fires the light gun there, within a pixel. */
	private void shootAt(int tex, int px, int py) {
		// Maps picture pixel (px, py) onto the surface through the last draw's rectangle over a
		// 640 by 448 picture. With the draw spanning 112 to 832, px 128 lands at 112 + 128 * 720 /
		// 640 = 256, and py 224 lands at 224 * 480 / 448 = 240. The red pixels are then expected
		// diagonally next to the hit on the 640 by 480 render.
		float[] d = gl.lastDraw(tex);
		touch(MotionEvent.ACTION_DOWN, d[1] + px * (d[3] - d[1]) / 640f, d[2] + py * (d[4] - d[2]) / 448f);
		touch(MotionEvent.ACTION_UP, 0, 0);
		core.renderVP(core.getScreen(), 640, 480);
		assertEquals(0xFFFF0000, core.getScreen().getPixel(px - 1, py - 1));
		assertEquals(0xFFFF0000, core.getScreen().getPixel(px + 1, py + 1));
	}

	/** Title before a game; then each frame uploads the core's new picture, drawn by the stretch / aspect / portrait rules, where a GunCon on controller 2 (swap on) aims. */
	@Test
	public void framesDrawTitleThenCorePictureScaled() throws Exception {
		activity = App.start();
		gl = FakeGL.start(activity, 800, 480);
		gl.frame(activity);
		assertEquals(1, gl.draws.size());
		game();
		float[] screen = gl.draws.get(0);
		int tex = (int) screen[0];
		byte[] first = gl.uploads.get(tex);
		assertArrayEquals(screenPixels(), first);
		assertArrayEquals(new float[] { tex, 0, 0, 1000, 480 }, screen, 0.5f);
		core.setKeys(EmuCore.KEY_CROSS);
		gl.frame(activity);
		assertArrayEquals(screenPixels(), gl.uploads.get(tex));
		assertFalse(Arrays.equals(first, gl.uploads.get(tex)));

		// Swap turned on with a GunCon on controller 2 is the setup under which the shots below
		// must land.
		Preferences.instance().setJoystickSwapEnabled(true);
		Preferences.instance().setController2Type(EmuCore.CONTROLLER_GUNCON);
		Preferences.instance().setStretchZoomEnabled(false);
		gl.frame(activity);
		// With stretch zoom off, the picture is drawn 720 wide (112 to 832) and the full 480 high.
		assertArrayEquals(new float[] { tex, 112, 0, 832, 480 }, gl.lastDraw(tex), 0.5f);
		shootAt(tex, 128, 224);
		// Turning the surface to 480 by 800 portrait redraws the picture at 600 by 360 from the
		// top-left corner, and the next shot aims by that rectangle.
		activity.renderer.onSurfaceChanged(gl.gl, 480, 800);
		gl.frame(activity);
		assertArrayEquals(new float[] { tex, 0, 0, 600, 360 }, gl.lastDraw(tex), 0.5f);
		shootAt(tex, 256, 224);
	}

	/** Cross, arrows, left analog pad and menu button act on touch. */
	@Test
	public void touchControlsPressTheirButtons() throws Exception {
		game();
		touch(MotionEvent.ACTION_DOWN, JoyButtonCross.instance(), 0.5f, 0.5f);
		assertEquals(EmuCore.KEY_CROSS, core.getKeys());
		touch(MotionEvent.ACTION_UP, JoyButtonCross.instance(), 0.5f, 0.5f);
		assertEquals(0, core.getKeys());
		touch(MotionEvent.ACTION_DOWN, JoyArrows.instance(), 0.1f, 0.5f);
		assertEquals(EmuCore.KEY_LEFT, core.getKeys());
		touch(MotionEvent.ACTION_UP, JoyArrows.instance(), 0.1f, 0.5f);
		assertEquals(0, core.getKeys());

		Preferences.instance().setController1Type(EmuCore.CONTROLLER_DUALSHOCK);
		gl.frame(activity);
		// The knob's draws are found by its texture handle; rest is where it sits before any
		// touch.
		int knob = JoyStickAnalogLeft.instance().texture[0].getHandle();
		float[] rest = gl.lastDraw(knob);
		JoyAnalogLeft pad = JoyAnalogLeft.instance();
		touch(MotionEvent.ACTION_DOWN, pad, 0.5f, 0.5f);
		// A drag from the pad's centre to its right edge must move the knob half the pad's width
		// to the right while keeping its y, each within a pixel.
		touch(MotionEvent.ACTION_MOVE, pad, 1.0f, 0.5f);
		gl.frame(activity);
		assertEquals(rest[1] + pad.W / 2, gl.lastDraw(knob)[1], 1f);
		assertEquals(rest[2], gl.lastDraw(knob)[2], 1f);
		touch(MotionEvent.ACTION_UP, pad, 1.0f, 0.5f);
		gl.frame(activity);
		assertArrayEquals(rest, gl.lastDraw(knob), 0.01f);

		// Counts root views, because the menu's popup shows up only as one added window.
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		touch(MotionEvent.ACTION_DOWN, MenuButton.instance(), 0.5f, 0.5f);
		touch(MotionEvent.ACTION_UP, MenuButton.instance(), 0.5f, 0.5f);
		App.idle();
		assertEquals("the menu's popup opened", windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
	}

	/** A mouse on the active port hides the pad's buttons and shows the mouse buttons. */
	@Test
	public void mouseControllerShowsMouseButtons() throws Exception {
		game();
		assertTrue(JoyButtonCross.instance().visible);
		assertFalse(JoyButtonMouseL.instance().visible);
		Preferences.instance().setController1Type(EmuCore.CONTROLLER_MOUSE);
		gl.frame(activity);
		assertFalse(JoyButtonCross.instance().visible || JoyArrows.instance().visible || JoyButtonL1.instance().visible);
		assertTrue(JoyButtonMouseL.instance().visible && JoyButtonMouseR.instance().visible);
	}

	/** With vibration on, a pressed button asks the Vibrator for 30 ms. */
	@Test
	public void vibrationOnVibratesOnPress() throws Exception {
		game();
		Vibrator vibrator = (Vibrator) activity.getSystemService(MainActivity.VIBRATOR_SERVICE);
		touch(MotionEvent.ACTION_DOWN, JoyButtonCross.instance(), 0.5f, 0.5f);
		// Vibration is still off, so the first press must not vibrate.
		assertFalse(shadowOf(vibrator).isVibrating());
		touch(MotionEvent.ACTION_UP, JoyButtonCross.instance(), 0.5f, 0.5f);
		Preferences.instance().setVibrationEnabled(true);
		touch(MotionEvent.ACTION_DOWN, JoyButtonCross.instance(), 0.5f, 0.5f);
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
	}

	/** Virtual joypad: a drag right from a touch in the left half presses RIGHT and its marker follows the finger. */
	@Test
	public void virtualJoypadDragPressesRight() throws Exception {
		game();
		Preferences.instance().setVirtualJoypadEnabled(true);
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 300, 200);
		assertEquals(EmuCore.KEY_RIGHT, core.getKeys());
		gl.frame(activity);
		// The marker is the last quad drawn, and its centre must sit at the finger's last point,
		// (300, 200).
		float[] marker = gl.draws.get(gl.draws.size() - 1);
		assertEquals(300, (marker[1] + marker[3]) / 2, 0.5f);
		assertEquals(200, (marker[2] + marker[4]) / 2, 0.5f);
		touch(MotionEvent.ACTION_UP, 300, 200);
		assertEquals(0, core.getKeys());
	}
}
