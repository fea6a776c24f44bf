/*
 * Mutable four-component float vector, with a as the fourth component.
 */
package valrarix._engine30;

public class Vector4 {
	public float x, y, z, a;
	
	public Vector4() {
	}
	
	public Vector4(float x, float y, float z, float a) {
		set(x, y, z, a);
	}
	
	public void set(float x, float y, float z, float a) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.a = a;
	}
	
	public void set(Vector4 v) {
		set(v.x, v.y, v.z, v.a);
	}
	
	/**
	 * dest = a + (b - a) * t
	 */
	public static void lerp(Vector4 dest, Vector4 a, Vector4 b, float t) {
		// All four values are computed before set runs, so dest may be a or b; with a.x 0, b.x 8
		// and t 0.25, x becomes 2.
		dest.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t, a.a + (b.a - a.a) * t);
	}
}
