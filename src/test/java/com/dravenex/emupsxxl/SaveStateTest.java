/*
 * Drives save states through the activity's options menu on a running game and checks the results
 * by toast text, rendered pictures and the slot files on disk. game() starts the activity and a
 * game in a temporary folder. picture() presses keys, emulates three frames and renders. render()
 * reads the core's screen back as a 640 by 480 pixel array. The tests compare these arrays, and
 * the .sav bytes, before and after saving, loading, deleting and overflowing slots.
 */
package com.dravenex.emupsxxl;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dravenex.emulator.EmuCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SaveStateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainActivity activity;

	private MainActivity game() throws Exception {
		activity = App.start();
		App.runGame(activity, tmp.getRoot());
		assertFalse(EmuCore.instance().isInvalid());
		return activity;
	}

	/**
	 * Idling after the selection lets posted work and its toast happen. String.valueOf turns a
	 * missing toast into the text "null", so a failed menu action shows as a mismatch rather than
	 * a NullPointerException.
	 */
	private String menu(int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		App.idle();
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Holds the key mask for three emulated frames before rendering, so the tests can expect
	 * pictures made with different keys to differ. For example, 1 << i for i from 1 to 3 gives
	 * masks 2, 4 and 8.
	 */
	private static int[] picture(int keys) {
		EmuCore core = EmuCore.instance();
		core.setKeys(keys);
		for (int i = 0; i < 3; i++)
			core.emulateFrame(0);
		return render();
	}

	private static int[] render() {
		EmuCore core = EmuCore.instance();
		core.renderVP(core.getScreen(), 640, 480);
		int[] px = new int[640 * 480];
		core.getScreen().getPixels(px, 0, 640, 0, 0, 640, 480);
		return px;
	}

	/**
	 * Opens the saved-games screen through the menu and returns its table: one row per slot, or a
	 * single "no slot" row when none exist.
	 */
	private TableLayout table() {
		menu(R.id.menu_saved_games);
		return activity.saveManager.getView().findViewById(R.id.table);
	}

	private byte[] slot(int i) throws Exception {
		return Files.readAllBytes(new File(activity.saveManager.getSlotFilenameSAV(i)).toPath());
	}

	/** Quick load brings back the picture of the quick save; with no quick save it fails. */
	@Test
	public void quickLoadRestoresQuickSave() throws Exception {
		game();
		assertEquals(activity.getString(R.string.state_not_loaded), menu(R.id.menu_quick_load));
		int[] saved = picture(EmuCore.KEY_CROSS);
		assertEquals(activity.getString(R.string.state_saved), menu(R.id.menu_quick_save));
		assertFalse(Arrays.equals(saved, picture(EmuCore.KEY_UP)));
		assertEquals(activity.getString(R.string.state_loaded), menu(R.id.menu_quick_load));
		assertArrayEquals(saved, render());
	}

	/** Slot saves with previews, listed newest first; Play loads a slot, Delete renumbers. */
	@Test
	public void slotSavesListedPlayedAndDeleted() throws Exception {
		game();
		TableLayout rows = table();
		assertEquals(1, rows.getChildCount());
		TextView title = rows.findViewById(R.id.folder_show_item_title);
		assertEquals(activity.getString(R.string.no_slot), title.getText().toString());
		activity.saveManager.dismiss();

		int[][] pics = new int[4][];
		for (int i = 1; i <= 3; i++) {
			pics[i] = picture(1 << i);
			assertEquals(activity.getString(R.string.state_saved), menu(R.id.menu_save_state));
		}
		File dir = new File(activity.saveManager.getSaveSlotPath());
		for (int i = 1; i <= 3; i++)
			assertTrue(new File(dir, i + ".sav").isFile() && new File(dir, i + ".png").length() > 0);
		assertEquals("game.bin_savegame", dir.getName());

		rows = table();
		assertEquals(3, rows.getChildCount());
		// Changes the picture first, so that a match with pics[3] afterwards proves the Play
		// button really loaded a state.
		picture(0);
		rows.getChildAt(0).findViewById(R.id.folder_show_play_item_button).performClick();
		assertArrayEquals("first row is slot 3", pics[3], render());
		assertEquals(activity.getString(R.string.gameslot_) + "1 " + activity.getString(R.string.loaded_),
				ShadowToast.getTextOfLatestToast());

		byte[] third = slot(3);
		rows = table();
		// Deletes the middle row, slot 2, and confirms the dialog. Slot 3's files must then move
		// down to number 2, which is checked against the bytes read before the delete.
		rows.getChildAt(1).findViewById(R.id.folder_show_delete_item_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertFalse(new File(dir, "3.sav").exists() || new File(dir, "3.png").exists());
		assertArrayEquals(third, slot(2));
		assertTrue(new File(dir, "2.png").exists());
		assertEquals(2, ((TableLayout) activity.saveManager.getView().findViewById(R.id.table)).getChildCount());
	}

	/** With every slot used, a new save drops slot 1 and writes the last one. */
	@Test
	public void fullSlotsDropTheOldest() throws Exception {
		game();
		// With three slots at most, the fourth save shifts slots 2 and 3 down to 1 and 2 and
		// writes the new state to slot 3; no file for slot 4 may appear.
		activity.saveManager.setMaxSlots(3);
		for (int i = 1; i <= 3; i++) {
			picture(1 << i);
			menu(R.id.menu_save_state);
		}
		byte[] second = slot(2), third = slot(3);
		picture(EmuCore.KEY_START);
		menu(R.id.menu_save_state);
		assertArrayEquals(second, slot(1));
		assertArrayEquals(third, slot(2));
		assertFalse(Arrays.equals(third, slot(3)));
		assertFalse(new File(activity.saveManager.getSlotFilenameSAV(4)).exists());
	}
}
