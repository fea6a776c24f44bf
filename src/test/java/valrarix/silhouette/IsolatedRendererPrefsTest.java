/*
 * Checks that IsolatedRenderer turns stored preference strings into its fields: the silhouette
 * choice into four flags, and speed steps into multipliers. Each assertion reads the renderer
 * right after commit, with no frame drawn, so the renderer must take up changes as they are
 * written.
 */
package valrarix.silhouette;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IsolatedRendererPrefsTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", 0);
	/**
	 * Built before any value is written, so every value checked arrives after construction.
	 */
	private final IsolatedRenderer renderer = new IsolatedRenderer(RuntimeEnvironment.getApplication());

	private void assertSilhouette(String value, boolean trees, boolean oldWindmills, boolean windmills, boolean city) {
		prefs.edit().putString("pref_silhouette", value).commit();
		assertEquals(value + " trees", trees, renderer.pref_trees);
		assertEquals(value + " old_windmills", oldWindmills, renderer.pref_old_windmills);
		assertEquals(value + " windmills", windmills, renderer.pref_windmills);
		assertEquals(value + " city", city, renderer.pref_city);
	}

	@Test
	public void silhouetteChoiceSetsOneFlagAndUnknownKeepsIt() {
		assertSilhouette("old_windmills", false, true, false, false);
		assertSilhouette("windmills", false, false, true, false);
		assertSilhouette("city", false, false, false, true);
		assertSilhouette("trees", true, false, false, false);
		// An unknown value leaves the flags from the previous call, here trees.
		assertSilhouette("unknown", true, false, false, false);
	}

	@Test
	public void speedStepsMapToMultipliers() {
		prefs.edit().putString("pref_speedmult", "0").putString("pref_cameraspeed", "4").commit();
		// Speed is 0.33 per step counted from one: step 0 gives 0.33 and step 2 gives 0.99.
		assertEquals(0.33f, renderer.pref_speedMult, 1e-5f);
		// Camera speed is half the step: 4 gives 2.0 and 2 gives 1.0.
		assertEquals(2.0f, renderer.pref_cameraSpeed, 1e-5f);
		prefs.edit().putString("pref_speedmult", "2").putString("pref_cameraspeed", "2").commit();
		assertEquals(0.99f, renderer.pref_speedMult, 1e-5f);
		assertEquals(1.0f, renderer.pref_cameraSpeed, 1e-5f);
	}
}
