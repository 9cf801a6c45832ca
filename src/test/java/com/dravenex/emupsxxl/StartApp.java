package com.dravenex.emupsxxl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravenex.emulator.EmuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app under Robolectric, the launcher playing the GL thread's part:
 * mvn -q test -Dtest=StartApp [-Dgame=path/to/disc.bin]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FakeGL gl = FakeGL.start(activity, 800, 480);
		gl.frame(activity);
		System.out.println("EmuPSXXL started: MainActivity up, core running, title splash drawn in " + gl.draws.size() + " quad(s)");
		String game = System.getProperty("game");
		if (game == null || game.isEmpty())
			return;
		activity.onActivityResult(MainActivity.PICK_ROM, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(game).getAbsoluteFile())));
		EmuCore core = EmuCore.instance();
		for (int i = 0; i < 100 && (core.isInvalid() || activity.progressDialog.isShowing()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 60; i++)
			gl.frame(activity);
		System.out.println(core.isInvalid() ? "EmuPSXXL: " + game + " could not be loaded"
				: "EmuPSXXL: " + game + " running, 60 frames emulated and drawn, saves in " + core.getRomFPath() + "_savegame");
	}
}
