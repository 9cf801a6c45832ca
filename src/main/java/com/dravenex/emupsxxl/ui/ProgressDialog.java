package com.dravenex.emupsxxl.ui;

import android.content.Context;

/**
 * Progress bar dialog shown while a picked rom is copied and extracted.
 */
public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context) {
		super(context);
		setProgressStyle(STYLE_HORIZONTAL);
		setCancelable(false);
	}

	public void setFilename(String name) { setMessage(name); }
	public void setProgressMax(int max) { setMax(max); }
}
