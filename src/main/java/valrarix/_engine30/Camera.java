/*
 * Keeps a view matrix and a projection matrix and multiplies them into a view-projection for
 * drawing. The projection is rebuilt whenever the lens or the aspect ratio changes, and for any
 * type but PERSPECTIVE it stays identity.
 */
package valrarix._engine30;

/**
 * View and projection of a perspective camera, or of a render-to-texture camera whose projection stays
 * identity, so meshes in -1..1 fill the target.
 */
public class Camera {
	public static final int RENDER_TO_TEXTURE = 0;
	public static final int PERSPECTIVE = 1;
	
	private final int type;
	private final Matrix matCamera = new Matrix();
	private final Matrix matProjection = new Matrix();
	private float angleOfView = 60, near = 1, far = 100, aspectRatio = 1;
	
	public Camera(int type) {
		this.type = type;
		// Built here so a camera has a valid projection before any setter runs; the default is a
		// 60 degree view at aspect 1, from near 1 to far 100.
		updateProjection();
	}
	
	public Matrix getMatCamera() {
		return matCamera;
	}
	
	public void setPositionAndLook(float eyeX, float eyeY, float eyeZ, float lookX, float lookY, float lookZ, float upX, float upY, float upZ) {
		android.opengl.Matrix.setLookAtM(matCamera.m, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
	}
	
	public void setLensPerspective(float angleOfView, float near, float far) {
		this.angleOfView = angleOfView;
		this.near = near;
		this.far = far;
		updateProjection();
	}
	
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		updateProjection();
	}
	
	void getViewProjection(float[] dest) {
		// The result is projection times view, so a point is first moved into camera space and
		// then projected.
		android.opengl.Matrix.multiplyMM(dest, 0, matProjection.m, 0, matCamera.m, 0);
	}
	
	private void updateProjection() {
		if (type == PERSPECTIVE)
			android.opengl.Matrix.perspectiveM(matProjection.m, 0, angleOfView, aspectRatio, near, far);
		else
			matProjection.setIdentity();
	}
	
	/**
	 * A 4x4 column-major matrix as android.opengl.Matrix takes it.
	 */
	public static class Matrix {
		public final float[] m = new float[16];
		
		public Matrix() {
			setIdentity();
		}
		
		public void setIdentity() {
			android.opengl.Matrix.setIdentityM(m, 0);
		}
	}
}
