/*
 * Creates a colour texture of the given size and format with no pixel data, then a frame buffer
 * with that texture as its colour attachment. Both ids are kept, for drawing into the buffer and
 * sampling from the texture, and a current GL context is needed.
 */
package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A frame buffer that renders into a colour texture.
 */
public class FrameBuffer {
	final int width, height;
	private final int target;
	final int frameBufferID;
	private final int colorTextureID;
	
	public FrameBuffer(int width, int height, int target, int format) {
		this.width = width;
		this.height = height;
		this.target = target;
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		colorTextureID = ids[0];
		GLES20.glBindTexture(target, colorTextureID);
		// Null data only allocates the texture's storage; format is passed as both the internal
		// and the pixel format, as GLES 2 requires them to match.
		GLES20.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glGenFramebuffers(1, ids, 0);
		frameBufferID = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferID);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, target, colorTextureID, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	public void setColorTextureParams(int filter, int wrap) {
		bindColorTexture();
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
	}
	
	public void bindColorTexture() {
		GLES20.glBindTexture(target, colorTextureID);
	}
}
