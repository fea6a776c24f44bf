/*
 * Starts the app's daydream and live wallpaper services and checks that each reaches an
 * IsolatedRenderer that draws. The dream gets a window built by hand. The wallpaper's horizontal
 * offset must move the camera. A third test runs the sky cycle at a fixed location and fast time.
 * Each test installs SceneTest's recorders where needed and drives frames with
 * SceneTest.drawFrames.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;

import valrarix.silhouette.DreamService;
import valrarix.silhouette.IsolatedRenderer;
import valrarix.silhouette.WallpaperService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void daydreamShowsTheRendererInAGLView() throws Exception {
		DreamService dream = Robolectric.buildService(DreamService.class).create().get();
		// the dream manager's part: the dream gets its window, then is attached and started
		Window window = (Window) Class.forName("com.android.internal.policy.PhoneWindow").getConstructor(Context.class).newInstance(dream);
		window.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream");
		window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
		// The dream is given this window through its mWindow field before it is attached.
		ReflectionHelpers.setField(dream, "mWindow", window);
		dream.onAttachedToWindow();
		dream.onDreamingStarted();
		
		assertTrue(dream.renderer instanceof IsolatedRenderer);
		ViewGroup content = window.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		List<Object> used = SceneTest.record(dream.renderer);
		SceneTest.drawFrames(dream.renderer, 2, 40);
		// clouds_red is the default pref_cloudcolor, so it is bound with no preferences set.
		assertTrue(used.contains("clouds_red"));
		// Teardown runs in reverse order: stop dreaming, then detach.
		dream.onDreamingStopped();
		dream.onDetachedFromWindow();
	}
	
	@Test
	public void wallpaperOffsetMovesTheCameraLeftToRight() {
		WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
		Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		BaseRenderer renderer = ((BaseWallpaperService.GLEngine) engine).renderer;
		assertTrue(renderer instanceof IsolatedRenderer);
		
		// xOffset 0 with a 0.25 step is the leftmost screen.
		engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		// 40 frames at 40 ms let the camera settle below -9.
		SceneTest.drawFrames(renderer, 40, 40);
		float left = cameraX(renderer);
		assertTrue(left < -9);
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		// After only 3 frames the camera must be between its two ends, so the test checks that it
		// moves gradually.
		SceneTest.drawFrames(renderer, 3, 40);
		float moving = cameraX(renderer);
		SceneTest.drawFrames(renderer, 40, 40);
		assertTrue(left < moving && moving < cameraX(renderer) && cameraX(renderer) > 9);
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}
	
	private static float cameraX(BaseRenderer renderer) {
		// Reads the renderer's cameraPos field by reflection.
		return ((Vector3) ReflectionHelpers.getField(renderer, "cameraPos")).x;
	}
	
	@Test
	public void cycleBlendsTheSkyFromTheTimeOfDayTextures() {
		// UTC makes the 12:00 and 0:00 in the comment below clock hours.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Application app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-33.9);
		here.setLongitude(151.2);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		app.getSharedPreferences("WallpaperPrefs", 0).edit().putString("pref_cloudcolor", "cycle").putBoolean("pref_fast_tod", true)
				.putString("pref_tod2", "clouds_red").commit();
		IsolatedRenderer renderer = new IsolatedRenderer(app);
		List<Object> used = SceneTest.record(renderer);
		
		// a fast day runs a minute each 50 ms; at 12:00 UTC it is night at the location, at 0:00 UTC day
		SceneTest.drawFrames(renderer, 1, 720 * 50);
		assertEquals(List.of("clouds_orange", "clouds_red"), used.subList(0, 2));
		// Cleared so that the next subList starts at the next frame.
		used.clear();
		SceneTest.drawFrames(renderer, 1, 720 * 50);
		// A further 12 hours brings 0:00 UTC; pink and blue are the pref_tod1 and pref_tod0
		// defaults.
		assertEquals(List.of("clouds_pink", "clouds_blue"), used.subList(0, 2));
	}
}
