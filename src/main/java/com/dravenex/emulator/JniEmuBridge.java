package com.dravenex.emulator;

import android.graphics.Bitmap;

/**
 * Native entry points of the emulator core ("psx" library, loaded by EmuCore).
 */
public class JniEmuBridge {
	// Machine lifecycle and frame stepping
	public native void init(int a, int b, int c);
	public native void start();
	public native void emulate(int keys, int[] analog, int joystick_swap, int rumble);

	// Sound: fills the buffer with the latest samples, returns how many were written
	public native int readSfxBuffer(short[] buffer);

	// Controllers
	public native void setController(int port, int slot, int type);
	public native int getControllerType(int port);

	// Image files: 0 none, 1 7z, 2 zip, 3 rar
	public native int checkFileType(String path);

	// Video
	public native void renderVP(Bitmap bitmap, int width, int height);
	public native int getViewportWidth();
	public native int getViewportHeight();
	public native void setVideoFx(int fx);

	// Mouse and light gun; joystick_swap as emulate() takes it (16: the second port)
	public native void moveMouse(int joystick_swap, int dx, int dy);
	public native void fireZapper(int joystick_swap, int x, int y);
	public native void plugZapper(int port);
	public native void plugJoypad(int port);

	// Save states
	public native boolean saveState(String path, int slot);
	public native boolean loadState(String path, int slot);

	// Discs: openDisc starts a new disc (resets the machine), changeDisc swaps it while the game goes on
	public native boolean openDisc(String path);
	public native boolean changeDisc(String path);
}
