package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A linked GL program whose attributes and uniforms are set by slot number; NAMES gives each slot's name in
 * the GLSL sources (attributes start with a, uniforms with u).
 */
public class ShaderProgram {
	public static final int POSITION = 0, TEXCOORD = 1, COLOR = 2, POSITION_BLEND = 3, POINT_SIZE = 12;
	public static final int MVP = 13, COLOR_UNIFORM = 14, SAMPLER0 = 15, SAMPLER1 = 21, BLEND_AMOUNT = 31, UV_OFFSET = 32;
	
	private static final String[] NAMES = new String[33];
	private static final int[] SIZES = new int[13];
	static {
		NAMES[POSITION] = "aPosition";
		NAMES[TEXCOORD] = "aTexCoord";
		NAMES[COLOR] = "aColor";
		NAMES[POSITION_BLEND] = "aPositionBlend";
		NAMES[POINT_SIZE] = "aPointSize";
		NAMES[MVP] = "uMVP";
		NAMES[COLOR_UNIFORM] = "uColor";
		NAMES[SAMPLER0] = "uTexture0";
		NAMES[SAMPLER1] = "uTexture1";
		NAMES[BLEND_AMOUNT] = "uBlend";
		NAMES[UV_OFFSET] = "uUVOffset";
		SIZES[POSITION] = 3;
		SIZES[TEXCOORD] = 2;
		SIZES[COLOR] = 4;
		SIZES[POSITION_BLEND] = 3;
		SIZES[POINT_SIZE] = 1;
	}
	
	final int programID;
	private final int[] locations = new int[NAMES.length];
	
	ShaderProgram(int programID) {
		this.programID = programID;
		for (int slot = 0; slot < NAMES.length; slot++) {
			if (NAMES[slot] == null)
				locations[slot] = -1;
			else if (NAMES[slot].startsWith("a"))
				locations[slot] = GLES20.glGetAttribLocation(programID, NAMES[slot]);
			else
				locations[slot] = GLES20.glGetUniformLocation(programID, NAMES[slot]);
		}
	}
	
	/**
	 * Points the sampler at texture unit unit and makes that unit active, so the next bind lands there.
	 */
	public void setSample(int slot, int unit) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		if (locations[slot] >= 0)
			GLES20.glUniform1i(locations[slot], unit);
	}
	
	/**
	 * One to four floats set a float, vec2, vec3 or vec4 uniform.
	 */
	public void setUniform(int slot, float... values) {
		int location = locations[slot];
		if (location < 0)
			return;
		switch (values.length) {
		case 1: GLES20.glUniform1fv(location, 1, values, 0); break;
		case 2: GLES20.glUniform2fv(location, 1, values, 0); break;
		case 3: GLES20.glUniform3fv(location, 1, values, 0); break;
		default: GLES20.glUniform4fv(location, 1, values, 0); break;
		}
	}
	
	void setUniformMatrix(int slot, float[] matrix) {
		if (locations[slot] >= 0)
			GLES20.glUniformMatrix4fv(locations[slot], 1, false, matrix, 0);
	}
	
	/**
	 * An attribute read from the vertex buffer object vbo.
	 */
	public void setAttribute(int slot, int vbo, int type, boolean normalized, int stride, int offset) {
		if (locations[slot] < 0)
			return;
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
		GLES20.glEnableVertexAttribArray(locations[slot]);
		GLES20.glVertexAttribPointer(locations[slot], SIZES[slot], type, normalized, stride, offset);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
	
	/**
	 * An attribute read from a client-side float buffer.
	 */
	void setAttribute(int slot, FloatBuffer data) {
		if (locations[slot] < 0)
			return;
		GLES20.glEnableVertexAttribArray(locations[slot]);
		GLES20.glVertexAttribPointer(locations[slot], SIZES[slot], GLES20.GL_FLOAT, false, 0, data);
	}
}
