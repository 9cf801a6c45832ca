/*
 * Checks that a saved preference survives a restart, that the core starts with no game and a
 * standard pad on port 1, and that the first frame draws a single centred quad.
 */
package com.dravenex.emupsxxl;

import static org.junit.Assert.*;

import android.content.Context;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.system.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void appStartsWithCoreRunningPreferencesLoadedAndTitleShown() {
		MainActivity activity = App.start();
		// commit writes synchronously, so the second App.start reads volume 77.
		activity.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("volume", 77).commit();
		activity = App.start();

		assertEquals(77, Preferences.instance().getAudioVolumePercent());
		assertNotNull(activity.diskManager.getWritablePath());
		EmuCore core = EmuCore.instance();
		assertTrue(core.isInvalid());
		assertEquals(EmuCore.CONTROLLER_STANDARD, core.getControllerType(EmuCore.PORT_1));

		FakeGL gl = FakeGL.start(activity, 800, 480);
		gl.frame(activity);
		assertEquals("only the title splash is drawn before a game", 1, gl.draws.size());
		float[] title = gl.draws.get(0);
		// Entries are texture, x0, y0, x1, y1, so equal margins mean x0 = 800 - x1, as with a
		// 300-wide quad spanning 250 to 550.
		assertEquals(800 - title[3], title[1], 0.5f); // centred
	}
}
