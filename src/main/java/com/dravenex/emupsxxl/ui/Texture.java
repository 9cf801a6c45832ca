package com.dravenex.emupsxxl.ui;

/**
 * A GL texture handle with the pixel size it was created with.
 */
public class Texture {
	private int handle;
	private int width, height;

	public Texture(int handle, int width, int height) {
		this.handle = handle;
		this.width = width;
		this.height = height;
	}

	public int getHandle() { return handle; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
}
