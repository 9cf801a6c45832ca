/*
 * Holds the emulator's user settings in memory and saves them to a private SharedPreferences file.
 * Settings that the running core uses are also passed to EmuCore. The most recently constructed
 * object is published as the global instance. init must run first: it stores the Context and sets
 * defaults, and load then lays saved values over them. Each setter stores its field and calls
 * save, and some also push the value to EmuCore when an instance exists. The initializing flag,
 * shared by init, load and save, stops file writes during those bulk passes.
 */
package com.dravenex.emupsxxl.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.util.LogManager;
import com.dravenex.emupsxxl.util.Logger;

public class Preferences
{
    private static final Logger logger = LogManager.getLogger(Preferences.class.getName());

    private int audioVolume;
    private boolean reverbEnabled;


    private boolean antialiasingEnabled;
    private boolean gammaCorrectionEnabled;
    private boolean stretchZoomEnabled;
    private boolean portraitEnabled;

    private boolean warpEnabled;
    private boolean swapJoysticks;
    private boolean vibrationEnabled;
    private int mouseSensitivity;

    private boolean zapperEnabled;

    /**
     * Applied by init, and kept by load whenever the file has no mouse_sensitivity entry.
     */
    public static final int DEFAULT_MOUSE_SENSITIVITY = 4;
    /**
     * Applied by init, and kept by load whenever the file has no volume entry.
     */
    public static final int DEFAULT_VOLUME_PERCENT = 50;

    private boolean alwaysDecompressArchivesEnabled;
    private boolean zipScanEnabled;
    private boolean deepScanEnabled;
    private int controller2Type;
    private int controller1Type;
    private int videoFx;
    private boolean virtualJoypad;
    private boolean textureCompressionEnabled;

    /**
     * Null until the first construction. Each later construction replaces the object that
     * instance() returns.
     */
    private static Preferences globalInstance;
    public static Preferences instance()
    {
        return globalInstance;
    }
    public Preferences()
    {
        globalInstance=this;
    }

    /**
     * Null until init runs. While it is null, load and save both return without touching storage.
     */
    private Context context;
    // while set, setters do not persist to SharedPreferences
    private boolean initializing;

    /**
     * Stores the context, then applies defaults with saving suppressed, so nothing already on disk
     * is overwritten. Setters that forward to EmuCore still push these defaults if a core instance
     * already exists. Call this before load, which otherwise returns at once because context is
     * still null.
     */
    public void init(Context context)
    {
        this.context = context;
        initializing = true;

        setWarpEnabled(false);
        setJoystickSwapEnabled(false);
        setVibrationEnabled(false);
        setMouseSensitivity(DEFAULT_MOUSE_SENSITIVITY);
        setVirtualJoypadEnabled(false);

        setZapperEnabled(false);
        setAntialiasingEnabled(false);
        setStretchZoomEnabled(true);
        setPortraitEnabled(false);
        setAudioVolumePercent(DEFAULT_VOLUME_PERCENT);
        setReverbEnabled(false);

        setAlwaysDecompressArchivesEnabled(false);
        setZipScanEnabled(true);
        setDeepScanEnabled(false);
        setGammaCorrectionEnabled(false);
        setTextureCompressionEnabled(false);

        // Controller types use EmuCore's constants. If the core already exists, each call here
        // also runs changeController for its port.
        setController1Type(EmuCore.CONTROLLER_STANDARD);
        setController2Type(EmuCore.CONTROLLER_STANDARD);
        setVideoFx(0);

        // From here on, every setter call rewrites the whole preferences file.
        initializing = false;
    }

    /**
     * File name shared by load and save. Renaming it would leave earlier saved settings in a file
     * that load no longer reads.
     */
    public static final String PREFS_NAME = "EmuPSXXLPrefs";

    /**
     * Each getter passes the current field as the fallback, so a key missing from the file keeps
     * the value init set. For example, with no volume entry getInt returns 50 and the volume stays
     * at the default. Every key string here must match the one used in save.
     */
    public void load()
    {
        if(context == null) { return; }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs == null) { return; }

        // Prevents each setter from writing the file again, since that would be 19 writes while
        // only part of the fields are loaded.
        initializing = true;

        setAntialiasingEnabled(prefs.getBoolean("antialiasing", isAntialiasingEnabled()));

        setGammaCorrectionEnabled(prefs.getBoolean("gamma", isGammaCorrectionEnabled()));
        setTextureCompressionEnabled(prefs.getBoolean("texturecompression", isTextureCompressionEnabled()));
        setStretchZoomEnabled(prefs.getBoolean("stretchzoom", isStretchZoomEnabled()));
        setPortraitEnabled(prefs.getBoolean("portrait", isPortraitEnabled()));
        setWarpEnabled(prefs.getBoolean("warp", isWarpEnabled()));
        setJoystickSwapEnabled(prefs.getBoolean("joystickswap", isJoystickSwapEnabled()));
        setVibrationEnabled(prefs.getBoolean("vibration", isVibrationEnabled()));
        setMouseSensitivity(prefs.getInt("mouse_sensitivity", getMouseSensitivity()));
        // The virtual joypad flag is read as a boolean under the key joypadtype, the same key save
        // writes.
        setVirtualJoypadEnabled(prefs.getBoolean("joypadtype", isVirtualJoypadEnabled()));
        setZapperEnabled(prefs.getBoolean("zapper", isZapperEnabled()));
        setReverbEnabled(prefs.getBoolean("reverb", isReverbEnabled()));

        setAlwaysDecompressArchivesEnabled(prefs.getBoolean("alwaysdecompress", isAlwaysDecompressArchivesEnabled()));
        setZipScanEnabled(prefs.getBoolean("zipscan", isZipScanEnabled()));
        setDeepScanEnabled(prefs.getBoolean("deepscan", isDeepScanEnabled()));

        setAudioVolumePercent(prefs.getInt("volume", getAudioVolumePercent()));
        setController1Type(prefs.getInt("controller1type", getController1Type()));
        setController2Type(prefs.getInt("controller2type", getController2Type()));
        setVideoFx(prefs.getInt("videoFx", getVideoFx()));

        logger.info("EMU: loaded prefs");
        initializing = false;
    }

    /**
     * Writes every setting, not only the one that changed, so each setter call outside init and
     * load rewrites all 19 keys.
     */
    private void save()
    {
        // Checked first, so init and load can call setters without triggering a write.
        if(initializing){ return; }
        if(context == null) { return; }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs == null) { return; }

        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("antialiasing", isAntialiasingEnabled());
        editor.putBoolean("gamma", isGammaCorrectionEnabled());
        editor.putBoolean("texturecompression", isTextureCompressionEnabled());
        editor.putBoolean("stretchzoom", isStretchZoomEnabled());
        editor.putBoolean("portrait", isPortraitEnabled());
        editor.putBoolean("warp", isWarpEnabled());
        editor.putBoolean("joystickswap", isJoystickSwapEnabled());
        editor.putBoolean("vibration", isVibrationEnabled());
        editor.putInt("mouse_sensitivity", getMouseSensitivity());
        editor.putBoolean("joypadtype", isVirtualJoypadEnabled());
        editor.putBoolean("zapper", isZapperEnabled());
        editor.putBoolean("reverb", isReverbEnabled());
        editor.putBoolean("alwaysdecompress", isAlwaysDecompressArchivesEnabled());
        editor.putBoolean("zipscan", isZipScanEnabled());
        editor.putBoolean("deepscan", isDeepScanEnabled());
        editor.putInt("volume", getAudioVolumePercent());
        editor.putInt("controller1type", getController1Type());
        editor.putInt("controller2type", getController2Type());
        editor.putInt("videoFx", getVideoFx());

        // commit writes synchronously on the calling thread.
        editor.commit();

        // Only the volume and mouse sensitivity are logged, read straight from their fields.
        logger.info("Saved audio volume "+ audioVolume+"%");
        logger.info("Saved mouse sensitivity " + mouseSensitivity);
    }

    public boolean isAntialiasingEnabled()
    {
        return antialiasingEnabled;
    }
    /**
     * Stored and saved only; this flag is not passed to EmuCore.
     */
    public void setAntialiasingEnabled(boolean e)
    {
        antialiasingEnabled = e;
        save();
    }

    public boolean isWarpEnabled() {
        return warpEnabled;
    }
    public void setWarpEnabled(boolean warpEnabled)
    {
        this.warpEnabled = warpEnabled;
        save();
        EmuCore.instance();
    }


    public boolean isJoystickSwapEnabled() {
        return swapJoysticks;
    }

    public void setJoystickSwapEnabled(boolean swapJoysticks){
        this.swapJoysticks = swapJoysticks;
        save();
        // When no core instance exists, only the field and the file change. The core gets the
        // value only if this setter is called again once an instance is present.
        EmuCore emuCore = EmuCore.instance();
        if(emuCore!=null){
            emuCore.setJoystickSwap(swapJoysticks);
        }
    }


    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
        save();
    }


    public int getMouseSensitivity() {
        return mouseSensitivity;
    }
    
    /**
     * No range check is made: the value is logged, stored, saved and forwarded as given. So any
     * integer load finds in the file reaches EmuCore.
     */
    public void setMouseSensitivity(int sens)
    {
        logger.info("setMouseSensitivity: "+sens);
        mouseSensitivity = sens;
        save();
        EmuCore emuCore = EmuCore.instance();
        if(emuCore!=null){
            emuCore.setMouseSensitivity(sens);
        }

    }


    public boolean isVirtualJoypadEnabled() {
        return virtualJoypad;
    }
    public void setVirtualJoypadEnabled(boolean e){
        virtualJoypad=e;
        save();
        EmuCore.instance();
    }


    public boolean isZapperEnabled() {
        return zapperEnabled;
    }
    /**
     * The zapper flag is always passed to EmuCore. The device on port 2 is swapped only while the
     * core reports it is not invalid.
     */
    public void setZapperEnabled(boolean zapperEnabled){
        this.zapperEnabled = zapperEnabled;
        save();
        EmuCore emuCore = EmuCore.instance();
        if(emuCore!=null){
            emuCore.setZapper(zapperEnabled);
            if (!emuCore.isInvalid()) {
                if (zapperEnabled) {
                    // The same port that setController2Type passes to changeController.
                    emuCore.plugZapper(EmuCore.PORT_2);
                } else {
                    emuCore.plugJoypad(EmuCore.PORT_2);
                }
            }
        }
    }


    public boolean isReverbEnabled() {
        return reverbEnabled;
    }

    /**
     * The value is forwarded to EmuCore.setReverb when a core instance exists, after being stored
     * and saved.
     */
    public void setReverbEnabled(boolean e) {
        this.reverbEnabled = e;
        save();
        EmuCore emuCore = EmuCore.instance();
        if (emuCore!=null) {
            emuCore.setReverb(e);
        }
    }


    public boolean isGammaCorrectionEnabled() {
        return gammaCorrectionEnabled;
    }
    public void setGammaCorrectionEnabled(boolean e)
    {
        gammaCorrectionEnabled =e;
        save();
    }


    public boolean isTextureCompressionEnabled() {
        return textureCompressionEnabled;
    }
    public void setTextureCompressionEnabled(boolean e)
    {
        textureCompressionEnabled = e;
        save();
    }


    public int getAudioVolumePercent() {
        return audioVolume;
    }
    /**
     * Named as a percentage with a default of 50, but not clamped here. For example, 150 is
     * stored, saved and passed to setVolume unchanged.
     */
    public void setAudioVolumePercent(int percent)
    {
        logger.info("setAudioVolumePercent: "+percent);
        audioVolume = percent;
        save();
        EmuCore emuCore = EmuCore.instance();
        if(emuCore!=null){
            emuCore.setVolume(percent);
        }
    }

    public boolean isAlwaysDecompressArchivesEnabled() {
        return alwaysDecompressArchivesEnabled;
    }
    public void setAlwaysDecompressArchivesEnabled(boolean e)
    {
        alwaysDecompressArchivesEnabled = e;
        save();
    }

    public boolean isZipScanEnabled() {
        return zipScanEnabled;
    }
    public void setZipScanEnabled(boolean e)
    {
        zipScanEnabled = e;
        save();
    }


    public boolean isDeepScanEnabled() {
        return deepScanEnabled;
    }
    /**
     * Stored and saved only, like the other archive scan flags.
     */
    public void setDeepScanEnabled(boolean e)
    {
        deepScanEnabled = e;
        save();
    }

    public boolean isStretchZoomEnabled() {
        return stretchZoomEnabled;
    }
    public void setStretchZoomEnabled(boolean e)
    {
        stretchZoomEnabled = e;
        save();
    }

    public boolean isPortraitEnabled()
    {
        return portraitEnabled;
    }
    /**
     * Stored and saved only; nothing here applies the orientation.
     */
    public void setPortraitEnabled(boolean e)
    {
        portraitEnabled = e;
        save();
    }


    public int getController1Type() {
        return controller1Type;
    }

    /**
     * Controller 1 is PORT_1 in EmuCore.changeController, and controller 2 is PORT_2.
     */
    public void setController1Type(int controller1Type) {
        this.controller1Type = controller1Type;
        save();
        EmuCore emuCore = EmuCore.instance();
        if(emuCore!=null){
            emuCore.changeController(EmuCore.PORT_1, controller1Type);
        }
    }


    public int getController2Type() {
        return controller2Type;
    }

    /**
     * In both init and load this runs after setZapperEnabled. So this changeController on PORT_2
     * follows any zapper or joypad plugging done earlier in the same pass.
     */
    public void setController2Type(int controller2Type) {
        this.controller2Type = controller2Type;
        save();
        EmuCore emuCore = EmuCore.instance();
        if(emuCore!=null){
            emuCore.changeController(EmuCore.PORT_2, controller2Type);
        }
    }


    public int getVideoFx() {
        return videoFx;
    }

    /**
     * Stored and saved only. init sets it to 0, and load reads it as an int under the key videoFx.
     */
    public void setVideoFx(int videoFx) {
        this.videoFx = videoFx;
        save();
    }
}
