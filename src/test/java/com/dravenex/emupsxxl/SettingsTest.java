/*
 * Checks the settings dialog opened from the options menu. open() selects the settings item, idles
 * and returns the latest dialog. file() reads the shared preferences file named by Preferences.
 * tick() clicks a view inside the dialog. Each test changes dialog controls, then checks the
 * stored key, the Preferences singleton, the core's state and the requested orientation. One test
 * starts the activity again to see the values loaded back.
 */
package com.dravenex.emupsxxl;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.system.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static AlertDialog open(MainActivity activity) {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		App.idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static SharedPreferences file(MainActivity activity) {
		return activity.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void tick(AlertDialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Ticked boxes (and texture compression) are stored, reach the core and the orientation, and come back after a restart. */
	@Test
	public void checkboxesAreStoredAppliedAndLoadedAtRestart() {
		MainActivity activity = App.start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		AlertDialog dialog = open(activity);
		assertTrue(dialog.isShowing());
		tick(dialog, R.id.enable_audio_reverb);
		tick(dialog, R.id.enable_swap_joysticks);
		tick(dialog, R.id.enable_portrait);
		// Texture compression is set through Preferences rather than the dialog, yet it must still
		// survive the restart.
		Preferences.instance().setTextureCompressionEnabled(true);

		assertTrue(file(activity).getBoolean("reverb", false));
		assertTrue(file(activity).getBoolean("joystickswap", false));
		assertEquals(16, EmuCore.instance().getJoystickSwap());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

		// Clears the core's swap before the second start, so getting 16 back afterwards shows that
		// the start reapplied the stored preference rather than keeping the old core state.
		EmuCore.instance().setJoystickSwap(false);
		activity = App.start();
		Preferences prefs = Preferences.instance();
		assertTrue(prefs.isReverbEnabled() && prefs.isJoystickSwapEnabled() && prefs.isPortraitEnabled() && prefs.isTextureCompressionEnabled());
		assertEquals(16, EmuCore.instance().getJoystickSwap());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(((CheckBox) open(activity).findViewById(R.id.enable_audio_reverb)).isChecked());
	}

	/** Opening the dialog writes nothing; a user's move of the volume slider stores its percent. */
	@Test
	public void volumeSliderStoresOnlyUserMoves() {
		MainActivity activity = App.start();
		SeekBar volume = open(activity).findViewById(R.id.value_audio_volume);
		assertEquals(Preferences.DEFAULT_VOLUME_PERCENT, volume.getProgress());
		// Opening the dialog sets the slider to the default but must write nothing, so the
		// preferences file is still empty.
		assertTrue(file(activity).getAll().isEmpty());

		// One D-pad right step lands on 51. Because it is a user move, the value is written under
		// "volume" and reaches Preferences.
		volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(51, volume.getProgress());
		assertEquals(51, file(activity).getInt("volume", -1));
		assertEquals(51, Preferences.instance().getAudioVolumePercent());
	}

	/** Choosing "Mouse" for controller 1 sets the core's port, shows the sensitivity row and the label. */
	@Test
	public void listChoiceSetsControllerAndTitle() {
		MainActivity activity = App.start();
		AlertDialog settings = open(activity);
		assertEquals(View.GONE, settings.findViewById(R.id.layout_mouse_sensitivity).getVisibility());
		tick(settings, R.id.controller1_type);
		App.idle();
		// The list dialog for controller 1 offers three types with the first checked; position 2
		// is Mouse.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.settingsListDialogListView);
		assertEquals(3, list.getCount());
		assertEquals(0, list.getCheckedItemPosition());

		// performItemClick with a null view passes position 2 and id 2 straight to the list's item
		// listener.
		list.performItemClick(null, 2, 2);
		assertEquals(EmuCore.CONTROLLER_MOUSE, EmuCore.instance().getControllerType(EmuCore.PORT_1));
		assertEquals(EmuCore.CONTROLLER_MOUSE, file(activity).getInt("controller1type", -1));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_mouse_sensitivity).getVisibility());
		assertEquals("Controller 1: Mouse", ((TextView) settings.findViewById(R.id.controller1_type_title)).getText().toString());
	}

	/** With a game running the zapper box plugs the gun on port 2 and unticking plugs the pad back. */
	@Test
	public void zapperPlugsGunWhileGameRuns() throws Exception {
		MainActivity activity = App.start();
		// The zapper box is tried with a game running, confirmed by isInvalid being false, because
		// the box changes the core's port 2.
		App.runGame(activity, tmp.getRoot());
		EmuCore core = EmuCore.instance();
		assertFalse(core.isInvalid());
		AlertDialog dialog = open(activity);
		tick(dialog, R.id.enable_zapper);
		assertEquals(EmuCore.CONTROLLER_GUNCON, core.getControllerType(EmuCore.PORT_2));
		tick(dialog, R.id.enable_zapper);
		assertEquals(EmuCore.CONTROLLER_STANDARD, core.getControllerType(EmuCore.PORT_2));
	}
}
