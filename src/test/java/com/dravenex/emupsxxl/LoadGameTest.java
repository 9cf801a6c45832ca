/*
 * Tests loading games through the picker: plain images, archives, failures and disc change.
 * Results are compared through a small render of the core's picture, which depends on the disc in
 * and the frames run, so two loads with equal pictures ran the same image. After each pick the
 * shared EmuCore is checked for its invalid and paused flags and its rom path.
 */
package com.dravenex.emupsxxl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dravenex.emulator.EmuCore;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoadGameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final EmuCore core = EmuCore.instance();

	/** The core's picture now: it shows which disc is in and how far it has run. */
	private int[] picture() {
		Bitmap b = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		core.renderVP(b, 64, 32);
		int[] px = new int[64 * 32];
		b.getPixels(px, 0, 64, 0, 0, 64, 32);
		return px;
	}

	private int[] run(MainActivity a, File f) throws Exception {
		App.pick(a, f);
		// Fails with the file's name if the pick left the core with no game.
		assertFalse(f.getName(), core.isInvalid());
		return picture();
	}

	@Test
	public void pickedBinRunsWithRomPathAndSavePathsInAppDir() throws Exception {
		MainActivity a = App.start();
		App.runGame(a, tmp.getRoot());
		File[] dirs = a.getExternalFilesDirs(null);
		// The rom is copied under the last external files dir, or under the internal files dir
		// when there is none.
		String rom = new File(dirs.length > 0 ? dirs[dirs.length - 1] : a.getFilesDir(), "game.bin").getPath();
		assertFalse(core.isInvalid() || core.isPaused());
		assertEquals(rom, core.getRomFPath());
		assertEquals(rom, a.diskManager.getCurrent().getUrl());
		// The quick save sits beside the rom, with the suffix 0.sav.
		assertEquals(rom + "0.sav", a.saveManager.getSaveQuickPath());
		assertTrue(new File(a.saveManager.getSaveSlotPath()).isDirectory());
		assertFalse(a.progressDialog.isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN); // no external files dir: [null]
		App.runGame(a, tmp.getRoot());
		// With no external dir, the copy goes to the internal files dir.
		assertEquals(new File(a.getFilesDir(), "game.bin").getPath(), core.getRomFPath());
	}

	@Test
	public void archivesRunTheCueElseTheLargestImage() throws Exception {
		MainActivity a = App.start();
		File dir = tmp.getRoot();
		File cue = App.file(dir, "z/game.cue", 120, 2), bin = App.file(dir, "z/game.bin", 5000, 3);
		File zip = new File(dir, "cd.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File f : new File[] { cue, bin }) {
				out.putNextEntry(new ZipEntry("disc/" + f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
			}
		}
		// A zip holding a cue and its bin must run the cue, matching a direct pick of the cue.
		assertArrayEquals(run(a, cue), run(a, zip));
		// Counts open descriptors in /proc/self/fd; no more after another zip run means the
		// archive was closed.
		int open = new File("/proc/self/fd").list().length;
		run(a, zip);
		assertTrue("zip file closed", new File("/proc/self/fd").list().length <= open);

		File small = App.file(dir, "s/a.bin", 3000, 4), large = App.file(dir, "s/b.img", 9000, 5);
		File z7 = new File(dir, "two.7z");
		try (SevenZOutputFile out = new SevenZOutputFile(z7)) {
			for (File f : new File[] { small, large }) {
				out.putArchiveEntry(out.createArchiveEntry(f, f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
				out.closeArchiveEntry();
			}
		}
		// Without a cue, the 9000-byte image wins over the 3000-byte one.
		assertArrayEquals(run(a, large), run(a, z7));

		byte[] stored = new byte[256]; // game.rar: RAR 4, game.bin stored, bytes 0..255
		for (int i = 0; i < 256; i++) stored[i] = (byte) i;
		File image = tmp.newFile("r.bin"), rar = new File(dir, "game.rar");
		Files.write(image.toPath(), stored);
		Files.copy(getClass().getResourceAsStream("/game.rar"), rar.toPath());
		// Equal pictures show that extracting the rar gave the same bytes as r.bin.
		assertArrayEquals(run(a, image), run(a, rar));
	}

	@Test
	public void archiveWithoutImageEmptyOrUnreadablePickEndInInvalidRomToast() throws Exception {
		MainActivity a = App.start();
		File txt = App.file(tmp.getRoot(), "readme.txt", 500, 6), zip = new File(tmp.getRoot(), "notes.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("readme.txt"));
			out.write(Files.readAllBytes(txt.toPath()));
		}
		String text = a.getString(R.string.selected_rom) + " " + a.getString(R.string.invalid_rom);
		// A zip with no image, a zero-length file and a missing file must all end the same way.
		for (File f : new File[] { zip, tmp.newFile("empty.bin"), new File(tmp.getRoot(), "gone.bin") }) {
			// Cleared first so that a toast from an earlier pick can't satisfy the check.
			ShadowToast.reset();
			App.pick(a, f);
			assertEquals(f.getName(), text, ShadowToast.getTextOfLatestToast());
			assertTrue(core.isInvalid());
			// The progress dialog must close on failure too.
			assertFalse(a.progressDialog.isShowing());
		}
	}

	@Test
	public void menuStartsPickerCancelDoesNothingChangeDiscSwapsDiscWhileRunning() throws Exception {
		MainActivity a = App.start();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_load_game));
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
		assertFalse(a.change_disk);
		File game = App.file(tmp.getRoot(), "game.bin", 40000, 1);
		// A canceled result still carries a file, which must be ignored.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent().setData(PickedFiles.register(game)));
		App.idle();
		// Idles, waits and idles again so that any background load would have posted its results
		// before the checks.
		Thread.sleep(500);
		App.idle();
		assertFalse(a.progressDialog.isShowing());
		assertTrue(core.isInvalid());

		App.pick(a, game);
		// Runs one frame so the frame count has moved before the disc change.
		core.emulateFrame(0);
		String rom = core.getRomFPath();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_change_disc));
		assertTrue(a.change_disk);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		File disc2 = App.file(tmp.getRoot(), "disc2.bin", 30000, 7);
		App.pick(a, disc2);
		assertFalse(a.change_disk);
		assertFalse(core.isInvalid() || core.isPaused());
		assertEquals("rom path of the game kept", rom, core.getRomFPath());
		// A fresh load of disc2 plus one frame must equal this picture, taken after the swap of a
		// game that had already run one frame.
		int[] changed = picture();
		run(a, disc2);
		core.emulateFrame(0);
		assertArrayEquals("new disc in, frame count went on", picture(), changed);
	}
}
