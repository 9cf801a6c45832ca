/*
 * Shows a non-cancelable settings dialog whose widgets mirror and edit the shared Preferences
 * singleton. onCreateDialog inflates the layout, attaches this fragment as listener to the nested
 * buttons, layout rows and seek bars, copies stored values into the widgets, then fills the
 * summary labels. Toggle clicks and user seek-bar drags write straight into Preferences. The two
 * controller rows and the video-effect row open a SettingsListDialog, which stores the pick and
 * calls updateAllLabels back on this fragment. setContext must be given the MainActivity before
 * the dialog is shown, since the portrait toggle and the list dialogs rely on it.
 */
package com.dravenex.emupsxxl.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.MainActivity;
import com.dravenex.emupsxxl.R;
import com.dravenex.emupsxxl.system.Preferences;
import com.dravenex.emupsxxl.util.LogManager;
import com.dravenex.emupsxxl.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SettingsDialog extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener  {
	/**
	 * Layout inflated in onCreateDialog; updateAllLabels reads from it, so it must not run before
	 * the dialog is created.
	 */
	private View view;
	private static final Logger logger = LogManager.getLogger(MainActivity.class.getName());
	private Context context;
	/**
	 * Maps a stored controller value, as a string, to its display label. Both controllers'
	 * summaries are looked up here, and a value missing from the arrays gives null, which string
	 * concatenation prints as the text null.
	 */
	Map<String, String> controller_labels;
	Map<String, String> video_fx_labels;
	
	public SettingsDialog() {
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		String[] controller_labels_ini = getResources().getStringArray(R.array.controller_type_labels2);
		String[] controller_values_ini = getResources().getStringArray(R.array.controller_type_values2);
		controller_labels = new HashMap<String, String>();
		// The loop is bounded by the labels array, so the values array must be at least as long or
		// indexing throws.
		for(int i=0;i<controller_labels_ini.length;i++) {
			controller_labels.put(controller_values_ini[i], controller_labels_ini[i]);
		}
		
		String[] video_fx_labels_ini = getResources().getStringArray(R.array.video_fx_labels);
		String[] video_fx_values_ini = getResources().getStringArray(R.array.video_fx_values);
		video_fx_labels = new HashMap<String, String>();
		// Same pairing rule as above: each video effect value string keys the label at the same
		// index.
		for(int i=0;i<video_fx_labels_ini.length;i++) {
			video_fx_labels.put(video_fx_values_ini[i], video_fx_labels_ini[i]);
		}
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		
		view = getActivity().getLayoutInflater().inflate(R.layout.settings_dialog, null);

		builder.setTitle(this.getResources().getText(R.string.settings_title));
		builder.setView(view).setPositiveButton(this.getResources().getText(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	
            }
        });
		
		
		// Create the AlertDialog object and return it
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		
		// Listeners are attached before loadSettings. setChecked in code does not fire click
		// listeners, and setProgress reports fromUser as false, so loading values never writes
		// back to Preferences.
		this.captureClicks(view);
		
		loadSettings(view);
		
		updateAllLabels();

		return dialog;
	}
	
	
	private void captureClicks(View view) {
		// Non-group views have no children to scan; the root and each nested group recurse through
		// here.
		if(!(view instanceof ViewGroup)) {
			return;
		}
        ViewGroup viewGroup = (ViewGroup) view;
			
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View v = viewGroup.getChildAt(i);

			// CompoundButton extends Button, so check boxes and switches land here too, which is
			// how their toggles reach handleClick.
			if (v instanceof Button) {
			    v.setOnClickListener(this);
			} else if(v instanceof SeekBar) {
				SeekBar myProgress = (SeekBar) v;
				myProgress.setOnSeekBarChangeListener(this);
			}
			//LinearLayouts as buttons
			if(v instanceof LinearLayout) {
				v.setOnClickListener(this);
			}

			if(v instanceof ViewGroup) {
				captureClicks(v);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		handleClick(v);
	}
	

	private void loadSettings(View view) {
		if(view == null) {
			return;
		}
		
		Preferences prefs = Preferences.instance();
		
		setItem(view, R.id.enable_antialiasing, prefs.isAntialiasingEnabled());
		setItem(view, R.id.enable_warp, prefs.isWarpEnabled());
		setItem(view, R.id.enable_swap_joysticks, prefs.isJoystickSwapEnabled());
		setItem(view, R.id.enable_vibration, prefs.isVibrationEnabled());
		
		// Turns the stored sensitivity into a percent, so sensitivity 3 gives 3*10-10 = 20.
		// onProgressChanged undoes this with progress+1, and the two agree only when the bar maps
		// 20 percent back to progress 2, as a max of 10 does.
		setItem(view, R.id.value_mouse_sensitivity, prefs.getMouseSensitivity()*10-10);
		
		setItem(view, R.id.enable_virtual_joypad, prefs.isVirtualJoypadEnabled());
		setItem(view, R.id.enable_zapper, prefs.isZapperEnabled());
		
		setItem(view, R.id.enable_audio_reverb, prefs.isReverbEnabled());
		
		setItem(view, R.id.enable_stretch_zoom, prefs.isStretchZoomEnabled());
		setItem(view, R.id.enable_portrait, prefs.isPortraitEnabled());
		setItem(view, R.id.enable_always_decompress, prefs.isAlwaysDecompressArchivesEnabled());

		setItem(view, R.id.enable_zip_scan, prefs.isZipScanEnabled());
		setItem(view, R.id.enable_deep_scan, prefs.isDeepScanEnabled());
		
		setItem(view, R.id.value_audio_volume, prefs.getAudioVolumePercent());

	}
	private void storeSettings(View view) {
	}
	
	
	private void setItem(View view, int id, boolean state) {
		View child = view.findViewById(id);
		// Ids missing from the layout, or bound to another widget type, are skipped without error.
		if(!(child instanceof CompoundButton)) {
			return;
		}
		CompoundButton compound_button = (CompoundButton) child;
		compound_button.setChecked(state);
	}
	
	private void setItem(View view, int id, int value) {
		View child = view.findViewById(id);
		if(!(child instanceof ProgressBar)) {
			return;
		}
		
		ProgressBar progress = (ProgressBar) child;
		
		// Scales a 0–100 percent to the bar's range, rounding half up. For example, 20 percent on
		// a max of 10 gives 20*10/100+0.5 = 2.5, which truncates to 2.
		int real_value = (int) ((float) value*progress.getMax()/100.0f+0.5f);
		
		logger.info("set progress widget: "+value+" / "+real_value);
		
		progress.setProgress(real_value);
	}
	


	private void handleClick(View v) {
		Preferences prefs = Preferences.instance();
		
		int id = v.getId();

		boolean is_checked = false;
		// CompoundButton toggles its state before calling the click listener, so this is already
		// the new value. Plain buttons and layout rows leave it false.
		if(v instanceof CompoundButton) {
			is_checked = ((CompoundButton) v).isChecked();
		}
		
		switch(id) {
			case R.id.enable_antialiasing:
				prefs.setAntialiasingEnabled(is_checked);
				break;
			
			case R.id.enable_warp:
				prefs.setWarpEnabled(is_checked);
				break;

			case R.id.enable_swap_joysticks:
				prefs.setJoystickSwapEnabled(is_checked);
				break;

			case R.id.enable_vibration:
				prefs.setVibrationEnabled(is_checked);
				break;
		
			case R.id.enable_virtual_joypad:
				prefs.setVirtualJoypadEnabled(is_checked);
				break;

			case R.id.enable_zapper:
				prefs.setZapperEnabled(is_checked);
				break;

			case R.id.enable_audio_reverb:
				prefs.setReverbEnabled(is_checked);
				break;
			
			case R.id.enable_stretch_zoom:
				prefs.setStretchZoomEnabled(is_checked);
				break;

			case R.id.enable_portrait:
				prefs.setPortraitEnabled(is_checked);
				((MainActivity) context).updateOrientation();
				break;

			case R.id.enable_always_decompress:
				prefs.setAlwaysDecompressArchivesEnabled(is_checked);
				break;

			case R.id.enable_zip_scan:
				prefs.setZipScanEnabled(is_checked);
				break;

			case R.id.enable_deep_scan:
				prefs.setDeepScanEnabled(is_checked);
				break;


			// Each list row opens a SettingsListDialog keyed by this row's id, which picks the
			// preference it writes. The current value is passed so the matching entry starts
			// checked.
			case R.id.controller1_type:
				SettingsListDialog alert = new SettingsListDialog();
				
				alert.setContext(context);
				alert.setParent(this);
				alert.setInfo((String) this.getResources().getText(R.string.controller1_type),id,R.array.controller_type_labels,R.array.controller_type_values,prefs.getController1Type());

				alert.show(this.getFragmentManager(), "emu_settings_list_dialog");

				break;
				
				
			case R.id.controller2_type:
				alert = new SettingsListDialog();
				
				alert.setContext(context);
				alert.setParent(this);
				// Controller 2 uses the second controller arrays, the same ones onCreate loads
				// into controller_labels.
				alert.setInfo((String) this.getResources().getText(R.string.controller2_type),id,R.array.controller_type_labels2,R.array.controller_type_values2,prefs.getController2Type());

				alert.show(this.getFragmentManager(), "emu_settings_list_dialog");

				break;
				
				
			case R.id.video_fx:	
				alert = new SettingsListDialog();
				
				alert.setContext(context);
				alert.setParent(this);
				alert.setInfo((String) this.getResources().getText(R.string.video_fx),id,R.array.video_fx_labels,R.array.video_fx_values,prefs.getVideoFx());

				alert.show(this.getFragmentManager(), "emu_settings_list_dialog");
				
				break;
				
				
				
			default:
				break;
		}
	}

	/**
	 * Also called by SettingsListDialog after a pick, so the summaries show the new value without
	 * reopening this dialog.
	 */
	public void updateAllLabels() {
		Preferences prefs = Preferences.instance();

		TextView text_view = view.findViewById(R.id.controller1_type_title);
		text_view.setText(this.getResources().getText(R.string.controller1_type)+": "+controller_labels.get(""+prefs.getController1Type()));

		text_view = view.findViewById(R.id.controller2_type_title);
		text_view.setText(this.getResources().getText(R.string.controller2_type)+": "+controller_labels.get(""+prefs.getController2Type()));

		text_view = view.findViewById(R.id.video_fx_title);
		text_view.setText(this.getResources().getText(R.string.video_fx)+": "+video_fx_labels.get(""+prefs.getVideoFx()));

		LinearLayout layout = view.findViewById(R.id.layout_mouse_sensitivity);
		// The sensitivity slider is shown only while either controller is set to mouse.
		if(prefs.getController1Type() == EmuCore.CONTROLLER_MOUSE || prefs.getController2Type() == EmuCore.CONTROLLER_MOUSE) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Ignores changes made in code, such as setProgress in loadSettings, so only user drags
		// are stored.
		if(!fromUser) {
			return;
		}
		
		int value = seekBar.getProgress();
		Preferences prefs = Preferences.instance();
		
		int id = seekBar.getId();
		int max = seekBar.getMax();
		
		// Guards the division below against a bar whose max is 0.
		if(max == 0) {
			max = 1;
		}
		
		switch(id) {
			case R.id.value_audio_volume:
				// Converts progress back to a percent with truncating integer division, so
				// progress 100 on a max of 200 stores 50.
				prefs.setAudioVolumePercent(value*100/max);
				break;
				
			case R.id.value_mouse_sensitivity:
				prefs.setMouseSensitivity(value+1);
				break;
		}
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
