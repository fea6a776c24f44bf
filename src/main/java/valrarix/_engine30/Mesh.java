package valrarix._engine30;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Locale;
import java.util.Scanner;

/**
 * Triangles read from a text file: the vertex count and the frame count, then u v for each vertex, then
 * x y z for each vertex of each frame. Text after # on a line is a comment.
 */
public class Mesh {
	final int vertexCount;
	final FloatBuffer texCoords;
	final FloatBuffer[] frames;
	
	Mesh(InputStream in) {
		StringBuilder text = new StringBuilder();
		Scanner lines = new Scanner(in, "UTF-8");
		while (lines.hasNextLine())
			text.append(lines.nextLine().replaceAll("#.*", "")).append(' ');
		Scanner numbers = new Scanner(text.toString()).useLocale(Locale.US);
		vertexCount = numbers.nextInt();
		frames = new FloatBuffer[numbers.nextInt()];
		texCoords = read(numbers, vertexCount * 2);
		for (int i = 0; i < frames.length; i++)
			frames[i] = read(numbers, vertexCount * 3);
	}
	
	private static FloatBuffer read(Scanner numbers, int count) {
		FloatBuffer buffer = Utility.newFloatBuffer(count);
		for (int i = 0; i < count; i++)
			buffer.put(numbers.nextFloat());
		buffer.position(0);
		return buffer;
	}
}
