package valrarix._engine30;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A live wallpaper whose engine draws the renderer of createRenderer() with GLES 2 on the engine's surface.
 */
public abstract class BaseWallpaperService extends WallpaperService {
	protected abstract BaseRenderer createRenderer();
	
	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}
	
	public class GLEngine extends Engine {
		protected BaseRenderer renderer;
		private WallpaperGLSurfaceView view;
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			AppContext.setContext(BaseWallpaperService.this);
			renderer = createRenderer();
			view = new WallpaperGLSurfaceView();
			view.setEGLContextClientVersion(2);
			view.setRenderer(renderer);
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				view.onResume();
				renderer.onResume();
			} else {
				renderer.onPause();
				view.onPause();
			}
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			renderer.onOffsetsChanged(xOffset, yOffset);
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			renderer.onTouch(event.getX(), event.getY(), event.getAction());
		}
		
		@Override
		public void onDestroy() {
			renderer.onDestroy();
			view.onDetachedFromWindow();
			super.onDestroy();
		}
		
		/**
		 * Draws on the engine's surface, whose holder callbacks hand it the surface and its size.
		 */
		private class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView() {
				super(BaseWallpaperService.this);
			}
			
			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}
			
			/**
			 * Stops the GL thread; overridden so that the engine may call it.
			 */
			@Override
			protected void onDetachedFromWindow() {
				super.onDetachedFromWindow();
			}
		}
	}
}
