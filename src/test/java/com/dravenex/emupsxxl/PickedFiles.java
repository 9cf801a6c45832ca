/*
 * Serves local files to the app as content Uris under a fixed authority. register installs this
 * provider in Robolectric and builds a Uri whose path is the file's absolute path. query answers a
 * one-row cursor holding that path's last segment as the display name, and openFile opens the same
 * path read-only whatever mode is asked. getType, insert, delete and update do nothing.
 */
package com.dravenex.emupsxxl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The system picker's side for tests: serves files of this machine as content Uris with their
 * display name, as a document provider would.
 */
public class PickedFiles extends ContentProvider {
	static final String AUTHORITY = "com.dravenex.emupsxxl.picked";

	public static Uri register(File file) {
		Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
		return Uri.parse("content://" + AUTHORITY + file.getAbsolutePath());
	}

	@Override
	public boolean onCreate() { return true; }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DISPLAY_NAME });
		cursor.addRow(new Object[] { uri.getLastPathSegment() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) { return null; }
	@Override
	public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override
	public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
