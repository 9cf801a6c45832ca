/*
 * Holds the single emulator core object the app drives. It loads the "psx" native library, builds
 * a 640x480 ARGB screen bitmap and a streaming 44.1 kHz 16-bit stereo AudioTrack with an optional
 * large-hall reverb, then starts the core through the inherited init and start calls. Input lives
 * in a key bitmask and four analog axis values, which emulateFrame hands to emulate with the
 * joystick swap value and a rumble level. updateSound pulls samples through readSfxBuffer into a
 * local array and writes them to the track. The remaining fields are app-facing flags and
 * settings.
 */
package com.dravenex.emulator;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.PresetReverb;

public class EmuCore extends JniEmuBridge {
	static {
		// Runs when the class is first initialized, so the library is loaded before any
		// constructor reaches Init and the inherited calls.
		System.loadLibrary("psx");
}			
	/**
	 * Creates the shared object on the first call; every later call returns that same object.
	 */
	public static EmuCore instance() {
		if (_instance == null)
			_instance = new EmuCore();
		return _instance;
	}

	private static EmuCore _instance = null;
	public EmuCore() {
		// Field initializers have already run, so analog exists here; all four axis values start
		// at 1.
		resetAnalog(ANALOG_ALL);

	    // Create screen bitmap
	    screen = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);

		// Initialize sound buffers
		int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		sound = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
		// The sample array holds minBufferSize shorts, the same count the track was given as its
		// buffer size in bytes.
		sound_data = new short[minBufferSize];

		// Add reverb effect to the sound output
		try {
			// Priority 0 on the track's own audio session; if creation throws
			// IllegalArgumentException, reverb_fx stays null and setReverb later does nothing.
			reverb_fx = new PresetReverb(0, sound.getAudioSessionId());
			reverb_fx.setPreset(PresetReverb.PRESET_LARGEHALL);
		} catch (IllegalArgumentException e) {
			reverb_fx = null;
		}

		if (reverb_fx != null) {
			// Routes the track into the reverb at full send level (1.0).
			sound.attachAuxEffect(reverb_fx.getId());
			sound.setAuxEffectSendLevel(1.0f);
		}

		// Play sound output
		sound.play();

		// Initialize utility variables
		rom_fpath = "";
		joystick_swap = 0;
		zapper_enabled = false;

		// The core starts flagged invalid and unpaused, with the GUI shown and both ports set to
		// the standard controller.
		is_invalid = true;
		is_paused = false;
		device_auto = new int[2];
		device_auto[0] = device_auto[1] = CONTROLLER_STANDARD;
		is_gui_visible = true;
		// Called last, after the bitmap, audio and flags exist, because it starts the core.
		Init();
	}
	
	// Key masks
	public static int KEY_TRIANGLE = 0x1000;
	public static int KEY_CIRCLE 	= 0x2000;
	public static int KEY_CROSS 	= 0x4000;
	public static int KEY_SQUARE 	= 0x8000;
	public static int KEY_L2 		= 0x0100;
	public static int KEY_R2 		= 0x0200;
	public static int KEY_L1 		= 0x0400;
	public static int KEY_R1 		= 0x0800;
	public static int KEY_SELECT 	= 0x0001;
	public static int KEY_L3 		= 0x0002;
	public static int KEY_R3 		= 0x0004;
	public static int KEY_START 	= 0x0008;
	public static int KEY_UP 		= 0x0010;
	public static int KEY_DOWN 	= 0x0040;
	public static int KEY_LEFT 	= 0x0080;
	public static int KEY_RIGHT 	= 0x0020;

	public static int KEY_NONE 	= 0x0000;
	public static int MASK_BUTTONS    = 0xFF0F;
	public static int MASK_ARROWS     = 0x00F0;
	public static int PORT_1          = 0x0000;
	public static int PORT_2          = 0x0001;
	public static int ANALOG_LEFT     = 0x0000;
	public static int ANALOG_RIGHT    = 0x0001;
	public static int ANALOG_ALL      = 0x0002;

	public static int CONTROLLER_AUTO       = -1;
	public static int CONTROLLER_STANDARD   = 0;
	public static int CONTROLLER_DUALSHOCK  = 1;
	public static int CONTROLLER_MOUSE      = 2;
	public static int CONTROLLER_GUNCON     = 3;	
	public static int CONTROLLER_LIGHTGUN   = 4;
	private int keys = KEY_NONE;

	// Controller status
	private int[] analog = new int[4];
	private int mouse_sensitivity = 4;

	public int getKeys() { return keys; }
	public void setKeys(int keys) { this.keys = keys; }
	public void resetKeys() { this.keys = 0; }
	/**
	 * Index 0 writes analog[0] and analog[1], index 1 writes analog[2] and analog[3]; any other
	 * index falls outside the four-slot array.
	 */
	public void setAnalog(int index, int x, int y) { analog[index * 2 + 0] = x; analog[index * 2 + 1] = y; }
	/**
	 * ANALOG_LEFT resets slots 0-1, ANALOG_RIGHT slots 2-3 and ANALOG_ALL every slot to 1; any
	 * other value changes nothing.
	 */
	public void resetAnalog(int index){
		if (index == ANALOG_LEFT)
			for (int i = 0; i < 2; i++) analog[i] = 0x0001;
		else if (index == ANALOG_RIGHT)
			for (int i = 2; i < 4; i++) analog[i] = 0x0001;
		else if (index == ANALOG_ALL)
			for (int i = 0; i < 4; i++) analog[i] = 0x0001;
	}
	/**
	 * Clears only the direction bits: keys 0x4010 (cross + up) & 0xFF0F gives 0x4000, so cross
	 * stays pressed.
	 */
	public void resetArrows() { keys = keys & MASK_BUTTONS; }		
	public void setMouseSensitivity(int val) { mouse_sensitivity = val; }
	public int  getMouseSensitivity() { return mouse_sensitivity; }
	
	public Bitmap getScreen() { return screen; }
	public void emulateFrame(int rumble_level) {
		// Passes the analog array itself together with the current key mask, swap value and rumble
		// level.
		emulate(keys, analog, joystick_swap, rumble_level);
	}

	public void updateSound() {		
		int len = readSfxBuffer(sound_data);

		// Only a positive sample count from readSfxBuffer is written; zero or a negative value
		// leaves the track untouched.
		if (len > 0) {
			sound.flush();
			sound.write(sound_data, 0, len);
		}	
	}	
	
	public void setReverb(boolean enabled) { if (reverb_fx != null) reverb_fx.setEnabled(enabled); }	
	/**
	 * Maps 0-100 onto gain 0.0-1.0 on both channels, e.g. 50 gives 0.5.
	 */
	public void setVolume(int val) { if (sound != null) sound.setStereoVolume((float)val / 100.0f, (float)val / 100.0f); }
	
	public void setRomFPath(String path) { rom_fpath = path; }	
	public String getRomFPath() { return rom_fpath; }	
	
	public boolean isInvalid() { return is_invalid; } 	
	public void setInvalid(boolean invalid) { is_invalid = invalid; } 	
	
	public boolean isPaused() { return is_paused; } 		
	public void setPaused(boolean paused) { is_paused = paused; } 	
	
	public void setGUIVisible(boolean visible) { is_gui_visible = visible; } 
	public boolean isGUIVisible() { return is_gui_visible; }
	
	/**
	 * Stores 16 when enabled and 0 otherwise; emulateFrame passes this value to emulate on each
	 * frame.
	 */
	public void setJoystickSwap(boolean enabled) { joystick_swap = enabled ? 16 : 0; }
	public int getJoystickSwap() { return joystick_swap; }

	public void changeController(int index, int type) { 
		// The port index and controller type go through with 0 as the middle argument.
		setController(index, 0, type); 
		System.out.println("EMU: changeController: port: " + index + " controller: " + type); 
	}

	public boolean isZapperEnabled() { return zapper_enabled; }
	public void setZapper(boolean enabled) { zapper_enabled = enabled; }

	private void Init(){
		this.Start();
	}
	public void Start(){
		// Calls init with fixed arguments and then start; the constructor reaches this once
		// through Init.
		this.init(0, 0, 11110);
		this.start();	
	}

	private Bitmap screen;
	private AudioTrack sound;
	private short[] sound_data;

	private PresetReverb reverb_fx;
	
	private String rom_fpath;
	
	private int joystick_swap;	
	private boolean zapper_enabled;
	
	// State
	private boolean is_invalid;
	private boolean is_paused;

	/**
	 * One entry per port, indexed by PORT_1 and PORT_2.
	 */
	public int[] device_auto;
	
	private boolean is_gui_visible;

}
