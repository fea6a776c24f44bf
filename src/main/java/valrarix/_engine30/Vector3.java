/*
 * Mutable 3D float vector whose operations change it in place, all routed through set(x, y, z);
 * only distanceBetween is static and leaves its arguments unchanged.
 */
package valrarix._engine30;

public class Vector3 {
	public float x, y, z;
	
	public Vector3() {
	}
	
	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}
	
	public Vector3(Vector3 v) {
		set(v);
	}
	
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void set(Vector3 v) {
		set(v.x, v.y, v.z);
	}
	
	public void set(float v) {
		set(v, v, v);
	}
	
	public void add(Vector3 v) {
		set(x + v.x, y + v.y, z + v.z);
	}
	
	public void subtract(Vector3 v) {
		set(x - v.x, y - v.y, z - v.z);
	}
	
	public void multiply(float s) {
		set(x * s, y * s, z * s);
	}
	
	/**
	 * A zero vector stays zero.
	 */
	public void normalize() {
		// For example, (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0).
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length > 0)
			multiply(1 / length);
	}
	
	public static float distanceBetween(Vector3 a, Vector3 b) {
		float dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
