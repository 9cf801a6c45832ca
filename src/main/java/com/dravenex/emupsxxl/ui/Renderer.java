package com.dravenex.emupsxxl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.dravenex.emupsxxl.system.Statistics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL ES 1 base renderer: pixel coordinates with a top-left origin, frame timing and statistics,
 * texture loading from assets.
 */
public abstract class Renderer implements GLSurfaceView.Renderer {
	protected GL10 gl;
	protected Context context;

	private int width, height;
	private long lastFrameTime = -1;
	private Statistics statistics = new Statistics();

	public Renderer(Context context) {
		this.context = context;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		init();
		loadResources();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.gl = gl;
		this.width = width;
		this.height = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		resize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		this.gl = gl;
		long now = System.nanoTime();
		float dt = lastFrameTime < 0 ? 0.0f : (now - lastFrameTime) / 1e9f;
		lastFrameTime = now;

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		draw(dt);
		drawOverlay(dt);

		if (statistics.frame(now))
			outputStatistics(statistics);
	}

	public Texture loadTexture(String assetName) {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPremultiplied = false;
		try (InputStream in = context.getAssets().open(assetName)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read texture " + assetName, e);
		}
		if (bitmap == null)
			throw new RuntimeException("Cannot decode texture " + assetName);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		bitmap.recycle();

		int handle = allocTexture();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, handle);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		return new Texture(handle, width, height);
	}

	public int allocTexture() {
		int[] handles = new int[1];
		gl.glGenTextures(1, handles, 0);
		return handles[0];
	}

	protected void enableAlphaBlending() {
		gl.glEnable(GL10.GL_BLEND);
	}

	protected void disableAlphaBlending() {
		gl.glDisable(GL10.GL_BLEND);
	}

	protected abstract void init();
	protected abstract void loadResources();
	protected abstract void draw(float timeElapsedLastFrameSec);
	protected abstract void drawOverlay(float timeElapsedLastFrameSec);
	protected abstract void resize(int width, int height);
	protected abstract void outputStatistics(Statistics statistics);
}
