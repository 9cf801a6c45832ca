/*
 * Copies a ROM picked through a content Uri into a temporary file in the app's storage folder on a
 * background thread, reporting each stage to the parent's progress dialog through runOnUiThread.
 * The display name from the content resolver, cut to its base name, supplies the temp file's
 * extension and the name shown in the dialog. After a successful copy the core's checkFileType
 * picks the route: archives go to a new ExtractRom thread with a destination folder, and other
 * files go to the activity's RunDisk or ChangeDisk depending on its change_disk flag. A failed
 * copy shows an invalid-ROM toast and dismisses the dialog.
 */
package com.dravenex.emupsxxl.system;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.MainActivity;
import com.dravenex.emupsxxl.R;
import com.dravenex.emupsxxl.ui.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CopyRom extends Thread {
    MainActivity parent;
    Intent data;

	ProgressDialog progress_dialog;
	
	public static int NONE    = 0;
	public static int _7ZIP  = 1;
	public static int ZIP 	  = 2;
	public static int RAR 	  = 3;		    
	
	public CopyRom(MainActivity _parent, Intent _data) {
		parent = _parent;
		data   = _data;
		progress_dialog = _parent.progressDialog;
	}
	
	/**
	 * Prefers the last external files directory. If the array is empty, indexing throws and
	 * internal storage is kept; it is also kept when the last entry is null (storage unavailable).
	 */
	public File getAppDir() {
    	File app_dir = parent.getFilesDir();
		File[] files =  parent.getExternalFilesDirs(null);
		try {
			if (files[files.length - 1] != null)
				app_dir = files[files.length - 1];
		} catch (Exception ex) {
			System.out.println("Emu:" + ex.toString());
		}
		return app_dir;
	}

	public void run() {
		// "_" stays the name when the query returns no row or no cursor.
		String fname     = "_";
		String tmp_fname = "";
		boolean failed   = false;

        File app_dir = getAppDir();

        parent.runOnUiThread(new Runnable() {
		    public void run() { 
				progress_dialog.setFilename("");
				progress_dialog.setTitle("Prepare rom ...");
			}
		});
		
		try {
			// Read selected file name	
			ContentResolver cr = parent.getContentResolver();
			Cursor cursor = cr.query(data.getData(), null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) 
				fname  = baseName(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));	
			if (cursor != null)
				cursor.close();
			
			// Create a tmp file to store the input
			String extension = fname.substring(fname.lastIndexOf(".") + 1);		
			tmp_fname = app_dir + File.separator + "tmp_rom_file." + extension;			
			
			System.out.println("EMU: rom data     " + data.toString());
			System.out.println("EMU: rom name     " + fname);
			System.out.println("EMU: rom format   " + parent.getContentResolver().getType(data.getData()));
			System.out.println("EMU: rom tmp file " + tmp_fname);
			
			// A final copy is needed for the anonymous Runnable to capture it.
			final String fname_fin = fname;
			parent.runOnUiThread(new Runnable() {
				public void run() { progress_dialog.setFilename(fname_fin); } 
			});
			
			// Copy the selected file to the tmp file
			Uri file_uri = data.getData();
			
			try (FileInputStream fi = (FileInputStream) parent.getContentResolver().openInputStream(file_uri);
				FileOutputStream fo = new FileOutputStream(tmp_fname)) {
		
				// Read file
				int total = 0;
				byte[] buf = new byte[16 * 1024];
				int n;

				// The maximum counts whole 16 KiB chunks of the source size, e.g. 1048576 bytes
				// gives 64; the size is cast to int before dividing.
				setProgressMax(((int) fi.getChannel().size()) / (16 * 1024));
	
				// total counts reads, and progress is posted on reads 0, 10, 20 and so on, keeping
				// UI updates to one per ten chunks.
				for (n = 0; (n = fi.read(buf)) != -1; total++) {
					fo.write(buf, 0, n);
					if (total % 10 == 0)
						setProgress(total);
				}
			}
		}
		catch (Exception ex) {
			System.out.println("Emu: " + ex.toString());
			// failed skips the load step below and leads straight to dismissing the dialog.
			failed = true;
			parent.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(parent.getApplicationContext(), 
					parent.getResources().getText (R.string.selected_rom) +  " " + parent.getResources().getText (R.string.invalid_rom), Toast.LENGTH_LONG).show();
				}
			});			
		}
		
		// The title is switched even after a failure, just before the dialog is dismissed.
		parent.runOnUiThread(new Runnable() {
		    public void run() { progress_dialog.setTitle(R.string.extract_rom); 
			}
		});
		
		if (!failed) {
			EmuCore core = EmuCore.instance();
			// The core is marked invalid before the new file is examined, then the thread waits
			// 100 ms.
			core.setInvalid(true);
			
	    	try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }   
	    			
			Image image = new Image(tmp_fname);

			System.out.println("EMU: image path:     " + image.getUrl());
			System.out.println("EMU: image name:     " + image.getName() + " (Extension: " + ImageManager.getFileExtension(image.getName()) + ")");
			System.out.println("EMU: image type:     " + core.checkFileType(image.getUrl()));
			
			int extract_type = core.checkFileType(image.getUrl());
			
			// The file type code from the core is compared against ExtractRom's archive codes, not
			// this class's own constants.
			if (extract_type == ExtractRom._7ZIP || 
				extract_type == ExtractRom.ZIP   || 
				extract_type == ExtractRom.RAR) {

				// The temp file's folder path followed by the selected name without its extension;
				// when that folder is not writable, the disk manager's writable path is used
				// instead.
				String dest_path_name= ExtractRom.getFilePath(image.getUrl()) + ExtractRom.getFileNameNoExtension(fname, File.separatorChar) + File.separator;
				if (!(new File(ExtractRom.getFilePath(image.getUrl()))).canWrite())
					dest_path_name = parent.diskManager.getWritablePath();
				
				System.out.println("EMU: Archive path:             " + image.getUrl());				
				System.out.println("EMU: Destination archive path: " + dest_path_name);
				
				String tmp_name = app_dir + File.separator + fname;
				ExtractRom extract_rom = new ExtractRom(parent, image.getUrl(), dest_path_name, extract_type, tmp_name);				
				extract_rom.start();				
			}	
			else {
		    	try { Thread.sleep(250); } catch (InterruptedException e) { e.printStackTrace(); }  
				// ChangeDisk receives only the image path and display name, while RunDisk also
				// gets a save path of app_dir plus the display name.
				if (parent.change_disk)
					ChangeDisk(image.getUrl(), fname);
				else
					RunDisk(image.getUrl(), app_dir + File.separator + fname, fname);	  
				progress_dialog.dismiss();
			}
		}
		else progress_dialog.dismiss();
	}

	/**
	 * Empty, "." or ".." results become "_" so the name is always usable as a file name.
	 */
	private static String baseName(String name) {
		String base = new File(name).getName();
		if (base.isEmpty() || base.equals(".") || base.equals(".."))
			return "_";
		return base;
	}

	/**
	 * Both progress setters post to the UI thread because the dialog is touched only there.
	 */
	private void setProgress(final int val) {
		parent.runOnUiThread(new Runnable(){
			public void run(){ progress_dialog.setProgress(val); }
		});
	}
	private void setProgressMax(final int val) {
		parent.runOnUiThread(new Runnable(){
			public void run(){ progress_dialog.setProgressMax(val); }
		});
	}
	
	/**
	 * Queues the activity call on the UI thread and returns right away, so run continues without
	 * waiting for the load to begin.
	 */
	private void RunDisk(final String file_to_load, final String savefile, final String non_tmp_name) {
	    parent.runOnUiThread(new Runnable() {
		    public void run() { 
		    	parent.RunDisk(file_to_load, savefile, non_tmp_name); 
			}
		});
	}

	private void ChangeDisk(final String file_to_load, final String non_tmp_name) {
	    parent.runOnUiThread(new Runnable() {
		    public void run() { 
			    parent.ChangeDisk(file_to_load, non_tmp_name);
			}
		});
	}
}
