/*
 * Tests ImageManager's listing of disc images in the snapshot directory, its filters, the storage
 * paths report and snapshot writing. start seeds the directory with two images, a text file and a
 * zip holding one .iso. names() reduces the list to this folder's entries, writing a zip entry as
 * the archive name, a colon and the entry name. Since the list is cached, new files and preference
 * changes show only after invalidateList.
 */
package com.dravenex.emupsxxl;

import static org.junit.Assert.*;

import com.dravenex.emupsxxl.system.Image;
import com.dravenex.emupsxxl.system.ImageFilter;
import com.dravenex.emupsxxl.system.ImageManager;
import com.dravenex.emupsxxl.system.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private MainActivity activity;
	private ImageManager images;
	private File dir;

	/** The snapshot dir (in the sandbox's files) holds the images, with or without a real SD root. */
	private void start(boolean sdCard) throws Exception {
		if (!sdCard)
			ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no-such-root/sdcard"));
		activity = App.start();
		images = activity.diskManager;
		dir = new File(images.getSnapshotDir());
		for (String name : new String[] {"A.bin", "b.cue", "notes.txt"})
			App.file(dir, name, 100, 1);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "games.zip")))) {
			zip.putNextEntry(new ZipEntry("c.iso"));
			zip.write(new byte[50]);
		}
	}

	/** Names of the listed images that come from the test's folder; entries as "zip:name". */
	private Set<String> names(ImageFilter filter) {
		Set<String> names = new TreeSet<>();
		for (Object o : images.getList(filter)) {
			Image image = (Image) o;
			// Skips images from other roots so only this test's files are compared.
			if (image.getUrl().startsWith(dir.getPath()))
				names.add((image.getType() == 2 ? new File(image.getUrl()).getName() + ":" : "") + image.getName());
		}
		return names;
	}

	@Test
	public void scanFindsImagesZipEntriesAsSetAndDeepFoldersOnlyWithDeepScan() throws Exception {
		start(false);
		// Two folders down, so only a deep scan finds it.
		App.file(dir, "x/y/deep.img", 10, 2);
		// games.zip is listed both as itself and through its entry, and notes.txt is not listed.
		assertEquals(Set.of("A.bin", "b.cue", "games.zip", "games.zip:c.iso"), names(null));

		Preferences.instance().setZipScanEnabled(false);
		images.invalidateList();
		assertEquals(Set.of("A.bin", "b.cue"), names(null));

		Preferences.instance().setDeepScanEnabled(true);
		images.invalidateList();
		assertEquals(Set.of("A.bin", "b.cue", "deep.img"), names(null));
	}

	@Test
	public void filtersSelectAndInvalidateListRescans() throws Exception {
		start(false);
		// Keeps names whose first letter lies from a to b in either case, so games.zip and c.iso
		// drop out.
		assertEquals(Set.of("A.bin", "b.cue"), names(new ImageFilter('a', 'b')));
		assertEquals(Set.of("b.cue"), names(new ImageFilter("cue", null)));
		assertEquals("CUE", new ImageFilter("cue", null).getLabel());
		ImageFilter byType = new ImageFilter(image -> image.getType() == 2, "in zips");
		byType.set('a', 'b', "bin", null);
		assertEquals(Set.of("games.zip:c.iso"), names(byType));

		App.file(dir, "d.iso", 10, 3);
		// d.iso exists on disk but the cached list still lacks it.
		assertFalse(names(null).contains("d.iso"));
		images.invalidateList();
		assertTrue(names(null).contains("d.iso"));
	}

	@Test
	public void pathsInfoNamesRootsWithAccessOrSaysNone() throws Exception {
		start(true);
		String[] roots = images.getStorageDirs(true);
		String info = images.getPathsInfo();
		assertTrue(info, info.startsWith(activity.getString(R.string.paths_info)));
		// The line for the last storage root ends with the read-write label and a newline.
		assertTrue(info, info.contains(roots[roots.length - 1] + " " + activity.getString(R.string.read_write) + "\n"));
		assertFalse(info, info.contains(activity.getString(R.string.no_paths_info)));

		start(false);
		// With no SD root, the report is only the header followed by the no-paths text.
		assertEquals(activity.getString(R.string.paths_info) + activity.getString(R.string.no_paths_info), images.getPathsInfo());
	}

	@Test
	public void snapshotIsNamedAfterGameAndTimeAndHoldsTheBytes() throws Exception {
		start(false);
		images.setCurrent(new Image(new File(dir, "final_fantasy vii.bin").getPath()));
		// The minute can roll over during the call, so the name may carry either timestamp.
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd-HHmm");
		String before = time.format(new Date());
		// The second argument is a length: only the first 5 of the 8 bytes are written.
		assertTrue(images.storeSnapshot(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 5));
		String after = time.format(new Date());
		assertFalse(images.storeSnapshot(null, 5));
		// Null data and a zero length both fail and write no file, as the count of 1 below
		// confirms.
		assertFalse(images.storeSnapshot(new byte[0], 0));

		File[] snaps = dir.listFiles((d, name) -> name.endsWith(".snap"));
		assertEquals(1, snaps.length);
		String name = snaps[0].getName();
		// "final_fantasy vii" becomes FinalFantasyVii: separators are dropped and each word is
		// capitalised.
		assertTrue(name, name.equals("FinalFantasyVii-" + before + ".snap") || name.equals("FinalFantasyVii-" + after + ".snap"));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(snaps[0].toPath()));
	}
}
