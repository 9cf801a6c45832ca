/*
 * Starts the activity with an 800 by 480 FakeGL surface, draws one frame and prints how many quads
 * were drawn. When the game system property names a file, the app picks that file, draws 60
 * frames, and prints either that the core could not load it or where saves go: the ROM path plus
 * _savegame.
 */
package com.dravenex.emupsxxl;

import com.dravenex.emulator.EmuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		MainActivity activity = App.start();
		FakeGL gl = FakeGL.start(activity, 800, 480);
		gl.frame(activity);
		System.out.println("EmuPSXXL started: MainActivity up, core running, title splash drawn in " + gl.draws.size() + " quad(s)");
		String game = System.getProperty("game");
		if (game == null || game.isEmpty())
			return;
		App.pick(activity, new File(game).getAbsoluteFile());
		for (int i = 0; i < 60; i++)
			gl.frame(activity);
		EmuCore core = EmuCore.instance();
		System.out.println(core.isInvalid() ? "EmuPSXXL: " + game + " could not be loaded"
				: "EmuPSXXL: " + game + " running, 60 frames emulated and drawn, saves in " + core.getRomFPath() + "_savegame");
	}
}
