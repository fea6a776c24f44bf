/*
 * Compiles a vertex and a fragment shader from asset text, links them into one GL program and
 * caches the wrapping ShaderProgram under a caller-chosen name for getProgram and isProgram to
 * look up. The cache holds only handles of the current context, so clear must run before programs
 * are rebuilt after a context loss. Compile and link failures are only logged; only a missing
 * asset throws.
 */
package valrarix._engine30;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Programs by name, built from the GLSL files assets/shaders/NAME.glsl.
 */
public class ShaderManager {
	private final Context context;
	private final HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();
	
	ShaderManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Each call builds a new program and replaces any earlier map entry of the same name.
	 */
	public ShaderProgram createProgram(String name, String vertexShaderName, String pixelShaderName) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShaderName));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, pixelShaderName));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A failed link still produces a wrapped, cached program.
		if (status[0] == 0)
			SysLog.writeV("ERROR: linking " + name + ": " + GLES20.glGetProgramInfoLog(program));
		ShaderProgram shaderProgram = new ShaderProgram(program);
		programs.put(name, shaderProgram);
		return shaderProgram;
	}
	
	public ShaderProgram getProgram(String name) {
		return programs.get(name);
	}
	
	public boolean isProgram(String name) {
		return programs.containsKey(name);
	}
	
	/**
	 * Forgets the programs of a lost GL context.
	 */
	void clear() {
		programs.clear();
	}
	
	private int compile(int type, String assetName) {
		String source;
		try (InputStream in = context.getAssets().open("shaders/" + assetName + ".glsl")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// file as one token.
			source = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new RuntimeException("Missing shader " + assetName, e);
		}
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0)
			SysLog.writeV("ERROR: compiling " + assetName + ": " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}
}
