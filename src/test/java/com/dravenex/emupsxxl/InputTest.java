/*
 * Robolectric tests that feed key and motion events through MainActivity and check what reaches
 * the shared EmuCore: its key bits, its GUI flag and its rendered picture. Analog, mouse and gun
 * input are checked through rendered pixels. The core is a process-wide singleton, so each test
 * begins with App.start, which clears its keys and analog state.
 */
package com.dravenex.emupsxxl;

import static android.view.KeyEvent.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.system.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Same object the activity drives; App.start resets it between tests.
	 */
	private final EmuCore core = EmuCore.instance();

	private static boolean key(MainActivity a, boolean down, int code) {
		// Returns whether the activity consumed the event.
		return a.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
	}

	/** Presses and releases the key; the core's keys while it was down. */
	private int tap(MainActivity a, int code) {
		key(a, true, code);
		// Read between down and up, since the up clears the bit again.
		int down = core.getKeys();
		key(a, false, code);
		return down;
	}

	private static boolean motion(MainActivity a, int source, int action, int button, float... axes) throws Exception {
		PointerProperties p = new PointerProperties();
		PointerCoords c = new PointerCoords();
		// axes holds pairs of axis id and value, so AXIS_X, 0.5f sets X to 0.5.
		for (int i = 0; i < axes.length; i += 2)
			c.setAxisValue((int) axes[i], axes[i + 1]);
		MotionEvent e = MotionEvent.obtain(0, 0, action, 1, new PointerProperties[] { p }, new PointerCoords[] { c }, 0, button, 1, 1, 1, 0, source, 0);
		// MotionEvent.obtain takes no action button, so it is set by reflection for press and
		// release events.
		MotionEvent.class.getMethod("setActionButton", int.class).invoke(e, button);
		return a.onGenericMotionEvent(e);
	}

	private int pixel(int x, int y) {
		Bitmap screen = core.getScreen();
		// Renders the core's picture at 640x480 into its screen bitmap before the pixel is read.
		core.renderVP(screen, 640, 480);
		return screen.getPixel(x, y);
	}

	/** Gamepad buttons set and clear key bits; THUMBL is L3 on a dualshock, L2 otherwise, by the active port's type. */
	@Test
	public void keysPressButtonsByTheActiveControllerType() {
		MainActivity a = App.start();
		Preferences prefs = Preferences.instance();
		key(a, true, KEYCODE_BUTTON_A);
		assertEquals(EmuCore.KEY_CROSS, core.getKeys());
		key(a, false, KEYCODE_BUTTON_A);
		assertEquals(0, core.getKeys());

		// A standard pad on port 1 makes THUMBL L2, and a dualshock makes it L3.
		assertEquals(EmuCore.KEY_L2, tap(a, KEYCODE_BUTTON_THUMBL));
		prefs.setController1Type(EmuCore.CONTROLLER_DUALSHOCK);
		assertEquals(EmuCore.KEY_L3, tap(a, KEYCODE_BUTTON_THUMBL));
		// With swap on, controller 2's type decides, and it is still standard here.
		prefs.setJoystickSwapEnabled(true);
		assertEquals("controller 2 (standard) decides", EmuCore.KEY_L2, tap(a, KEYCODE_BUTTON_THUMBL));
		prefs.setController2Type(EmuCore.CONTROLLER_DUALSHOCK);
		prefs.setController1Type(EmuCore.CONTROLLER_STANDARD);
		assertEquals(EmuCore.KEY_L3, tap(a, KEYCODE_BUTTON_THUMBL));
		// Each tap released its key, so no bits are left.
		assertEquals(0, core.getKeys());
	}

	/** Esc down toggles the on-screen controls (and the key-up leaves them), a game key hides them; a key the controller doesn't know goes on to the activity's views. */
	@Test
	public void escTogglesControlsAndUnknownKeysPassOn() {
		MainActivity a = App.start();
		List<Integer> seen = new ArrayList<>();
		// glView needs focus to receive the keys the activity passes on.
		a.glView.setFocusableInTouchMode(true);
		assertTrue(a.glView.requestFocus());
		a.glView.setOnKeyListener((v, code, e) -> seen.add(code));

		// The Esc down hides the controls and is consumed.
		assertTrue(key(a, true, KEYCODE_ESCAPE));
		key(a, false, KEYCODE_ESCAPE);
		assertFalse(a.isControlsVisible());
		assertFalse(core.isGUIVisible());
		tap(a, KEYCODE_ESCAPE);
		assertTrue(a.isControlsVisible());
		assertTrue(core.isGUIVisible());

		// A game button hides the GUI, and the next Esc brings it back.
		tap(a, KEYCODE_BUTTON_A);
		assertFalse(core.isGUIVisible());
		tap(a, KEYCODE_ESCAPE);
		assertTrue(core.isGUIVisible());
		key(a, true, KEYCODE_VOLUME_UP);
		// Volume is no controller key, so it reaches the focused view's listener.
		assertEquals(List.of(KEYCODE_VOLUME_UP), seen);
	}

	/** A stick move sets both sticks' analog values (as the core sees them); the left trigger presses L2, a stick move keeps a held button L2. */
	@Test
	public void sticksAndTriggersReachTheCore() throws Exception {
		MainActivity a = App.start();
		// The saved state lets the same frame be replayed with the values set directly.
		App.runGame(a, tmp.getRoot());
		String state = tmp.newFile("state").getPath();
		assertTrue(core.saveState(state, 0));

		// Axes scale by 128: X 0.5 gives left X 64 and RZ -1 gives right Y -128, as the replay
		// below sets by hand.
		motion(a, InputDevice.SOURCE_JOYSTICK, ACTION_MOVE, 0, AXIS_X, 0.5f, AXIS_RZ, -1);
		core.emulateFrame(0);
		int[] moved = new int[640 * 480];
		core.renderVP(core.getScreen(), 640, 480);
		core.getScreen().getPixels(moved, 0, 640, 0, 0, 640, 480);

		assertTrue(core.loadState(state, 0));
		core.setAnalog(EmuCore.ANALOG_LEFT, 64, 0);
		core.setAnalog(EmuCore.ANALOG_RIGHT, 0, -128);
		core.emulateFrame(0);
		int[] expected = new int[640 * 480];
		core.renderVP(core.getScreen(), 640, 480);
		core.getScreen().getPixels(expected, 0, 640, 0, 0, 640, 480);
		// Identical pixels show that the event reached the core with those values.
		assertArrayEquals(expected, moved);

		motion(a, InputDevice.SOURCE_JOYSTICK, ACTION_MOVE, 0, AXIS_LTRIGGER, 1);
		assertEquals(EmuCore.KEY_L2, core.getKeys());
		motion(a, InputDevice.SOURCE_JOYSTICK, ACTION_MOVE, 0, AXIS_LTRIGGER, 0);
		assertEquals(0, core.getKeys());
		key(a, true, KEYCODE_BUTTON_L2);
		// The held L2 button stays pressed though this event carries a zero trigger.
		motion(a, InputDevice.SOURCE_JOYSTICK, ACTION_MOVE, 0, AXIS_X, 0.5f);
		assertEquals(EmuCore.KEY_L2, core.getKeys());
	}

	/** A mouse moves the PlayStation mouse by the scaled delta and its primary button is R1; a GunCon shot lands where pointed; both on controller 2 with swap on. */
	@Test
	public void mouseAndGunConReachTheCore() throws Exception {
		MainActivity a = App.start();
		App.runGame(a, tmp.getRoot());
		FakeGL.start(a, 800, 480).frame(a);
		Preferences.instance().setController1Type(EmuCore.CONTROLLER_MOUSE);
		int mouse = InputDevice.SOURCE_MOUSE, white = 0xFFFFFFFF, red = 0xFFFF0000;
		// White at (256, 224) is the mouse cursor at its start.
		assertEquals(white, pixel(256, 224));
		motion(a, mouse, ACTION_HOVER_MOVE, 0, AXIS_X, 10, AXIS_Y, 5);
		// Deltas are taken between successive events, (10, 5) and then (10, -5).
		assertTrue(motion(a, mouse, ACTION_HOVER_MOVE, 0, AXIS_X, 20, AXIS_Y, 0));
		assertNotEquals(white, pixel(256, 224));
		assertEquals("centre + (40+40, 20-20) at sensitivity 4", white, pixel(336, 224));
		// Same position as before, so the press moves nothing and only sets R1.
		motion(a, mouse, ACTION_BUTTON_PRESS, BUTTON_PRIMARY, AXIS_X, 20, AXIS_Y, 0);
		assertEquals(EmuCore.KEY_R1, core.getKeys());
		motion(a, mouse, ACTION_BUTTON_RELEASE, BUTTON_PRIMARY, AXIS_X, 20, AXIS_Y, 0);
		assertEquals(0, core.getKeys());

		Preferences.instance().setController1Type(EmuCore.CONTROLLER_GUNCON);
		// View coordinates scale to the picture: (400, 240) in 800x480 lands at (256, 224), and
		// (200, 120) at (128, 112).
		motion(a, mouse, ACTION_BUTTON_PRESS, BUTTON_PRIMARY, AXIS_X, 400, AXIS_Y, 240);
		// The red shot covers a 5x5 square from 254 to 258, and one pixel further out is not red.
		for (int[] in : new int[][] { { 254, 222 }, { 258, 226 }, { 256, 224 } })
			assertEquals(red, pixel(in[0], in[1]));
		for (int[] out : new int[][] { { 253, 221 }, { 259, 227 } })
			assertNotEquals(red, pixel(out[0], out[1]));

		Preferences.instance().setJoystickSwapEnabled(true);
		Preferences.instance().setController2Type(EmuCore.CONTROLLER_MOUSE);
		assertNotEquals(white, pixel(296, 224));
		// A move from 20 to 30 is a delta of 10, which times 4 brings controller 2's cursor from
		// 256 to 296.
		motion(a, mouse, ACTION_HOVER_MOVE, 0, AXIS_X, 30, AXIS_Y, 0);
		assertEquals("controller 2's cursor moved by (40, 0)", white, pixel(296, 224));
		Preferences.instance().setController2Type(EmuCore.CONTROLLER_GUNCON);
		motion(a, mouse, ACTION_BUTTON_PRESS, BUTTON_PRIMARY, AXIS_X, 200, AXIS_Y, 120);
		assertEquals("controller 2's shot", red, pixel(128, 112));
	}
}
