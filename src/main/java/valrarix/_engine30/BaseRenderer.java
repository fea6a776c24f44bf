package valrarix._engine30;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of the GLSurfaceView that shows it: a new surface is a new GL context, and frames are held to
 * at most getRenderFrequencyMax() a second. Subclasses draw in onDrawFrame().
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
	protected final Context context;
	protected RenderManager rm;
	
	private int width = 1, height = 1;
	private long lastFrameTime = 0;
	
	public BaseRenderer(Context context) {
		this.context = context;
		rm = new RenderManager(context);
	}
	
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		onContextChanged();
	}
	
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		this.width = width;
		this.height = height;
		rm.surfaceWidth = width;
		rm.surfaceHeight = height;
		GLES20.glViewport(0, 0, width, height);
		onSizeChanged();
	}
	
	@Override
	public void onDrawFrame(GL10 unused) {
		long wait = lastFrameTime + (long) (1000 / getRenderFrequencyMax()) - SystemClock.uptimeMillis();
		if (wait > 0)
			SystemClock.sleep(wait);
		lastFrameTime = SystemClock.uptimeMillis();
		onDrawFrame();
	}
	
	public abstract void onDrawFrame();
	
	/**
	 * GL objects of a lost context are made anew from here on.
	 */
	public void onContextChanged() {
		rm.onContextChanged();
	}
	
	protected void onSizeChanged() {
	}
	
	public void onPause() {
	}
	
	public void onResume() {
	}
	
	public void onDestroy() {
	}
	
	public void onTouch(float touchPosX, float touchPosY, int touchType) {
	}
	
	public void onOffsetsChanged(float xOffset, float yOffset) {
	}
	
	public float getRenderFrequencyMax() {
		return 60;
	}
	
	public float surfaceAspectRatio() {
		return (float) width / height;
	}
	
	public boolean isLandscape() {
		return width > height;
	}
}
