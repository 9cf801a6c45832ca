package com.dravenex.emupsxxl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dravenex.emulator.EmuCore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the app and drives it as a user would, for the tests. */
public class App {
	/**
	 * A fresh MainActivity with its storage mounted in the sandbox; the core, a process-wide
	 * singleton, is left with no game running.
	 */
	public static MainActivity start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EmuCore core = EmuCore.instance();
		core.setInvalid(true);
		core.resetKeys();
		core.resetAnalog(EmuCore.ANALOG_ALL);
		core.setGUIVisible(true);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most); false if it never did. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Picks the file through the menu's picker and waits until the copy / extraction is over. */
	public static void pick(MainActivity activity, File file) throws InterruptedException {
		activity.onActivityResult(MainActivity.PICK_ROM, Activity.RESULT_OK, new Intent().setData(PickedFiles.register(file)));
		waitFor(() -> !activity.progressDialog.isShowing());
		idle();
	}

	public static File file(File dir, String name, int size, int seed) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		byte[] data = new byte[size];
		new java.util.Random(seed).nextBytes(data);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/** Loads a game file and waits for it to run. */
	public static File runGame(MainActivity activity, File dir) throws Exception {
		File game = file(dir, "game.bin", 40000, 1);
		pick(activity, game);
		return game;
	}
}
