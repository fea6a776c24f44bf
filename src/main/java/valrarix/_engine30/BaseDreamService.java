/*
 * Ties a GLSurfaceView's life to the daydream's life. The view and the renderer are built when the
 * window attaches, resumed when dreaming starts and paused when it stops, and the renderer is
 * destroyed on detach.
 */
package valrarix._engine30;

import android.opengl.GLSurfaceView;
import android.service.dreams.DreamService;

/**
 * A daydream that shows the renderer of createRenderer() full screen in a GLES 2 view.
 */
public abstract class BaseDreamService extends DreamService {
	protected BaseRenderer renderer;
	private GLSurfaceView view;
	
	protected abstract BaseRenderer createRenderer();
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setFullscreen(true);
		// Set before createRenderer, so code run from there can already reach this service through
		// AppContext.
		AppContext.setContext(this);
		renderer = createRenderer();
		view = new GLSurfaceView(this);
		view.setEGLContextClientVersion(2);
		view.setRenderer(renderer);
		setContentView(view);
	}
	
	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		view.onResume();
		renderer.onResume();
	}
	
	@Override
	public void onDreamingStopped() {
		renderer.onPause();
		view.onPause();
		super.onDreamingStopped();
	}
	
	@Override
	public void onDetachedFromWindow() {
		renderer.onDestroy();
		super.onDetachedFromWindow();
	}
}
