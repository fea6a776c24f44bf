/*
 * Gives game code one shared object, gl, whose methods each pass their arguments unchanged to the
 * matching static GLES20 call, so they must run on the thread that holds the GL context.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The GL calls of the game code, passed on to GLES20.
 */
public class GL20 {
	public static final GL20 gl = new GL20();
	
	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}
	
	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}
	
	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}
	
	public void glLineWidth(float width) {
		GLES20.glLineWidth(width);
	}
	
	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}
	
	public boolean glIsBuffer(int buffer) {
		return GLES20.glIsBuffer(buffer);
	}
	
	/**
	 * Fills buffers with n new buffer names for glBindBuffer and glBufferData.
	 */
	public void glGenBuffers(int n, IntBuffer buffers) {
		GLES20.glGenBuffers(n, buffers);
	}
	
	public void glBindBuffer(int target, int buffer) {
		GLES20.glBindBuffer(target, buffer);
	}
	
	/**
	 * size counts bytes, not elements of data.
	 */
	public void glBufferData(int target, int size, Buffer data, int usage) {
		GLES20.glBufferData(target, size, data, usage);
	}
}
