/*
 * Shows a single-choice list of labels for one setting and stores the chosen value in Preferences.
 * The opener calls setContext, setParent and setInfo before show. onCreateDialog builds the list
 * from the label and value array resources. Each tap parses the matching value, saves it under the
 * opener's row id and asks the parent SettingsDialog to refresh its labels. The dialog stays open
 * until its close button is pressed.
 */
package com.dravenex.emupsxxl.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravenex.emupsxxl.MainActivity;
import com.dravenex.emupsxxl.R;
import com.dravenex.emupsxxl.system.Preferences;
import com.dravenex.emupsxxl.util.LogManager;
import com.dravenex.emupsxxl.util.Logger;

public class SettingsListDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	private View view;
	private Context context;
	private SettingsDialog parent;
	private static final Logger logger = LogManager.getLogger(MainActivity.class.getName());
	/**
	 * Value strings parallel to the displayed labels, loaded in fillList and indexed by list
	 * position on each tap.
	 */
	private String[] values;
	private String title;
	/**
	 * View id of the row that opened this list; onItemClick switches on it to choose which
	 * preference to write.
	 */
	private int id;
	private int labels_id;
	private int values_id;
	/**
	 * Current stored value, used only to preselect the matching list row.
	 */
	private int value;

	public SettingsListDialog() {
		
	}
	
	public void setInfo(String title, int id, int labels_id, int values_id, int value) {
		this.title = title;
		this.id = id;
		this.labels_id = labels_id;
		this.values_id = values_id;
		this.value = value;
	}

	public void setParent(SettingsDialog parent) {
		this.parent = parent;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		view = getActivity().getLayoutInflater().inflate(R.layout.settings_list_dialog, null);

		builder.setTitle(title);
		
		builder.setView(view).setPositiveButton(this.getResources().getText(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	
            }
        });

		// Create the AlertDialog object and return it
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		
		fillList(view);
		
		return dialog;
	}
	
	private void fillList(View view) {
		String[] labels = getResources().getStringArray(labels_id);
		values = getResources().getStringArray(values_id);
		
		
		ListView myList = view.findViewById(R.id.settingsListDialogListView);
		// The adapter is built on the context from setContext, so that must be set before show.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels);
		myList.setAdapter(adapter);
		myList.setOnItemClickListener(this);
		
		// Compares as strings, so value 2 matches the entry "2". If no entry matches, no row
		// starts checked.
		for(int i=0;i<values.length;i++) {
			if(values[i].equals(""+value)) {
				myList.setItemChecked(i, true);
				break;
			}
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> list_view, View item_view, int position, long row_id) {
		Preferences prefs = Preferences.instance();
	
		
		// id is the parent view that opened this list. position indexes values, so the labels
		// and values arrays must line up; a non-numeric entry makes parseInt throw
		// NumberFormatException.
		switch(id) {
			case R.id.controller1_type:
				prefs.setController1Type(Integer.parseInt(values[position]));
				parent.updateAllLabels();
				break;
				
				
			case R.id.controller2_type:
				prefs.setController2Type(Integer.parseInt(values[position]));
				parent.updateAllLabels();
				break;

			case R.id.video_fx:
				prefs.setVideoFx(Integer.parseInt(values[position]));
				parent.updateAllLabels();
				break;

		}
		
		
	}

}
