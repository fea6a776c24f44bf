/*
 * Opens the settings and how-to activities under Robolectric. The settings test checks that
 * opening the screen writes each preference's xml default into "WallpaperPrefs", matching the
 * values IsolatedRenderer assumes. It also checks that a value set through a ListPreference
 * reaches a renderer built before the screen. The how-to test checks the title text, that the set
 * button starts the live wallpaper chooser, and that the full-version view is hidden.
 */
package valrarix.silhouette;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/** Each key with the default IsolatedRenderer uses. */
	private static final String[] DEFAULTS = { "pref_silhouette", "trees", "pref_cloudcolor", "clouds_red",
			"pref_tod0", "clouds_blue", "pref_tod1", "clouds_pink", "pref_tod2", "clouds_gradiant",
			"pref_tod3", "clouds_orange", "pref_speedmult", "1", "pref_cameraspeed", "2", "pref_sunhalo", "1",
			"pref_clouddirection", "0", "pref_anim", "true", "pref_altcomp", "false", "pref_fast_tod", "false" };

	@Test
	public void settingsChangeReachesRunningRenderer() {
		Application app = RuntimeEnvironment.getApplication();
		// Built first so that it already exists when the silhouette changes.
		IsolatedRenderer renderer = new IsolatedRenderer(app);
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// Opening settings shows a toast, whose text must match exactly.
		assertEquals("Перевод на русский:\nИван-Петров aka translator1", ShadowToast.getTextOfLatestToast());

		// Opening the screen stores each preference's xml default, which must be the code's default.
		SharedPreferences prefs = app.getSharedPreferences("WallpaperPrefs", 0);
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			assertNotNull(DEFAULTS[i], settings.findPreference(DEFAULTS[i]));
			// String.valueOf lets boolean and string values compare as text; a missing key gives
			// "null" and fails.
			assertEquals(DEFAULTS[i], DEFAULTS[i + 1], String.valueOf(prefs.getAll().get(DEFAULTS[i])));
		}

		((ListPreference) settings.findPreference("pref_silhouette")).setValue("city");
		// Runs posted work so the renderer has seen the change before the flags are read.
		ShadowLooper.idleMainLooper();
		assertEquals("city", prefs.getString("pref_silhouette", null));
		assertTrue(renderer.pref_city);
		assertFalse(renderer.pref_trees);
	}

	@Test
	public void howToShowsPaidNameAndOpensChooser() {
		HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
		String name = howTo.getString(R.string.app_name_paid);
		assertEquals(name, howTo.getTitle().toString());
		assertEquals(name, ((TextView) howTo.findViewById(R.id.howto_title)).getText().toString());

		howTo.findViewById(R.id.howto_set_wallpaper).performClick();
		// The chooser is started as the next activity, by its action alone.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(howTo).getNextStartedActivity().getAction());
		assertEquals(View.GONE, howTo.findViewById(R.id.howto_full_version).getVisibility());
	}
}
