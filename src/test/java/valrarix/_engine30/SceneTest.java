/*
 * Provides helpers that StartTest also uses. record wraps a renderer's RenderManager and
 * TextureManager to log texture binds and mesh draws in one list, and drawFrames replays the GL
 * thread's calls. The scene test sets preferences, builds an IsolatedRenderer, draws frames and
 * checks which texture was bound just before each named mesh was drawn. The two remaining tests
 * step AnimPlayer and the smoke particle system by hand with fixed time deltas.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import valrarix.silhouette.IsolatedRenderer;
import valrarix.silhouette.ParticleSmoke;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	/**
	 * Records, in order, each texture the renderer binds by name and each mesh it draws.
	 */
	static List<Object> record(BaseRenderer renderer) {
		// Holds texture names as Strings and meshes as Mesh objects, in call order, so boundBefore
		// can look one entry back.
		final List<Object> used = new ArrayList<Object>();
		Application app = RuntimeEnvironment.getApplication();
		// record must run before drawFrames, so every call passes through these overrides.
		renderer.rm = new RenderManager(app) {
			@Override
			public void render(Mesh mesh) {
				used.add(mesh);
				super.render(mesh);
			}
			
			@Override
			public void renderFrameBlend(Mesh mesh, int frame, int blendFrame, float amount) {
				used.add(mesh);
				super.renderFrameBlend(mesh, frame, blendFrame, amount);
			}
		};
		renderer.rm.texManager = new TextureManager(app) {
			@Override
			public void bindTextureID(String name) {
				used.add(name);
				super.bindTextureID(name);
			}
		};
		return used;
	}
	
	/**
	 * The texture bound last before the named mesh was first drawn, or the mesh drawn before it.
	 */
	static Object boundBefore(BaseRenderer renderer, List<Object> used, String meshName) {
		// indexOf finds the first draw. A mesh that never drew gives -1, and get(-2) then throws.
		return used.get(used.indexOf(renderer.rm.meshManager.getMeshByName(meshName)) - 1);
	}
	
	/**
	 * What the GL thread does: a new surface, its size, then frames.
	 */
	static void drawFrames(BaseRenderer renderer, int frames, long msBetween) {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		for (int i = 0; i < frames; i++) {
			// The sleep is the time the renderer sees elapse between frames.
			SystemClock.sleep(msBetween);
			renderer.onDrawFrame(null);
		}
	}
	
	@Test
	public void eachSilhouetteDrawsItsOwnMeshAndTexture() {
		// Each row holds the pref_silhouette value, the texture expected, and the mesh it must
		// precede.
		String[][] scenes = { { "trees", "trees_overlay", "trees_overlay" }, { "old_windmills", "old_windmill", "old_windmill_overlay" },
				{ "windmills", "windmill", "windmill_overlay" }, { "city", "city", "city_overlay" } };
		Application app = RuntimeEnvironment.getApplication();
		for (boolean anim : new boolean[] { true, false }) {
			for (String[] scene : scenes) {
				app.getSharedPreferences("WallpaperPrefs", 0).edit().putString("pref_silhouette", scene[0]).putBoolean("pref_anim", anim)
						.putString("pref_cloudcolor", anim ? "clouds_orange" : "cycle").commit();
				IsolatedRenderer renderer = new IsolatedRenderer(app);
				List<Object> used = record(renderer);
				// Frames 4 s apart leave time for a smoke particle, which first appears between 3
				// and 3.4 s, so smoke_mesh is drawn.
				drawFrames(renderer, 2, 4000);
				// Using the silhouette value as the message names the failing scene.
				assertEquals(scene[0], scene[1], boundBefore(renderer, used, scene[2]));
				if (scene[0].equals("city") && anim)
					assertEquals("smoke", boundBefore(renderer, used, "smoke_mesh"));
				// the sky: the chosen texture, or in cycle the buffer just blended from two time-of-day textures
				Object sky = boundBefore(renderer, used, "model_sky_bend");
				// In cycle mode the entry before the sky is the plane_rendertarget mesh, not a
				// texture name.
				assertEquals(anim ? "clouds_orange" : renderer.rm.meshManager.getMeshByName("plane_rendertarget"), sky);
			}
		}
	}
	
	@Test
	public void animPlayerCountsPlaysStopsOrLoops() {
		AnimPlayer once = new AnimPlayer(0, 19, 4.5f, false);
		// At 4.5 frames per second, 1 s reaches frame 4.5: current frame 4, blend frame 5, amount
		// 0.5.
		once.update(1);
		assertEquals(4, once.getCurrentFrame());
		assertEquals(5, once.getBlendFrame());
		assertEquals(0.5f, once.getBlendFrameAmount(), 1e-4f);
		assertEquals(0, once.getCount());
		once.update(10);
		// After 21 s in total it has run far past frame 19, so it holds there, counted once.
		once.update(10);
		assertEquals(1, once.getCount());
		assertEquals(19, once.getCurrentFrame());
		assertEquals(19, once.getBlendFrame());
		once.reset();
		assertEquals(0, once.getCount());
		assertEquals(0, once.getCurrentFrame());
		
		AnimPlayer loop = new AnimPlayer(0, 19, 10, true);
		// At 10 frames per second, 1.95 s reaches frame 19.5, so a looping player blends from 19
		// back to 0.
		loop.update(1.95f);
		assertEquals(19, loop.getCurrentFrame());
		assertEquals(0, loop.getBlendFrame());
		// After 6.05 s, 60.5 frames cover 3 loops of 20 frames, which leaves frame 0.5.
		loop.update(4.1f);
		assertEquals(3, loop.getCount());
		assertEquals(0, loop.getCurrentFrame());
	}
	
	@Test
	public void particlesSpawnMoveFadeAndDie() {
		ParticleSystem smoke = new ParticleSmoke();
		// No particle exists after 3 s, but one exists by 3.4 s.
		smoke.update(3);
		assertEquals(0, smoke.particles.size());
		smoke.update(0.4f);
		assertEquals(1, smoke.particles.size());
		ParticleSystem.Particle p = smoke.particles.get(0);
		smoke.update(2);
		// Age 2 of an 8 s life, with alpha fading linearly from 0.5: 0.5*0.75 = 0.375.
		assertEquals(0.5f * (1 - 2 / 8f), p.color.a, 1e-4f);
		assertTrue(p.position.z > 0 && p.position.x < 0);
		assertTrue(p.scale.x > p.startScale.x);
		// Age 7.9 s is still under 8 s, so the particle remains.
		smoke.update(5.9f);
		assertTrue(smoke.particles.contains(p));
		smoke.update(0.2f);
		assertTrue(!smoke.particles.contains(p));
		// By 11.5 s two later particles are alive.
		assertEquals(2, smoke.particles.size());
	}
}
