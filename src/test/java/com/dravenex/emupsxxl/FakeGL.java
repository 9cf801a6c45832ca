package com.dravenex.emupsxxl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL10 stand-in that plays the GL thread's part for tests and the launcher: it hands out texture
 * names and records each texture upload and each textured quad drawn (texture, corners).
 */
public class FakeGL implements InvocationHandler {
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	public final List<float[]> draws = new ArrayList<>(); // texture, x0, y0, x1, y1
	public final Map<Integer, byte[]> uploads = new HashMap<>();
	private int bound, next = 1;
	private FloatBuffer vertices;

	/** Surface created and sized as the GL thread would, on the activity's renderer. */
	public static FakeGL start(MainActivity activity, int width, int height) {
		FakeGL fake = new FakeGL();
		activity.renderer.onSurfaceCreated(fake.gl, null);
		activity.renderer.onSurfaceChanged(fake.gl, width, height);
		return fake;
	}

	public void frame(MainActivity activity) {
		draws.clear();
		activity.renderer.onDrawFrame(gl);
	}

	/** The last quad drawn with the given texture, or null. */
	public float[] lastDraw(int texture) {
		float[] found = null;
		for (float[] d : draws) if (d[0] == texture) found = d;
		return found;
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] a) {
		switch (m.getName()) {
			case "glGenTextures": ((int[]) a[1])[(int) a[2]] = next++; break;
			case "glBindTexture": bound = (int) a[1]; break;
			case "glVertexPointer": vertices = ((FloatBuffer) a[3]).duplicate(); break;
			case "glTexImage2D": case "glTexSubImage2D":
				ByteBuffer pixels = (ByteBuffer) ((Buffer) a[a.length - 1]).duplicate().rewind();
				byte[] copy = new byte[pixels.remaining()];
				pixels.get(copy);
				uploads.put(bound, copy);
				break;
			case "glDrawArrays":
				vertices.rewind();
				float[] v = new float[8];
				vertices.get(v);
				draws.add(new float[] { bound, v[0], v[1], v[6], v[7] });
				break;
		}
		if (m.getReturnType() == int.class) return 0;
		if (m.getReturnType() == boolean.class) return false;
		return null;
	}
}
