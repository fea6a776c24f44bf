/*
 * Settings screen for the wallpaper that shows a translation credit, then loads preferences from
 * XML into the "WallpaperPrefs" store, which getGlobalPrefs reopens by the same name.
 */
package valrarix.silhouette;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import valrarix._engine30.BaseWallpaperSettingsActivity;

public class WallpaperSettings extends BaseWallpaperSettingsActivity {
	@Override protected void onCreate(Bundle icicle) {
		
		Toast.makeText(this, "Перевод на русский:\nИван-Петров aka translator1", Toast.LENGTH_LONG).show();
		super.onCreate(icicle);
		// Must run before addPreferencesFromResource so the inflated preferences read and write
		// this named store instead of the default one.
		getPreferenceManager().setSharedPreferencesName("WallpaperPrefs");
		addPreferencesFromResource(R.xml.settings);
	}
	
	/**
	 * Name must match onCreate's.
	 */
	@Override protected SharedPreferences getGlobalPrefs() {return getSharedPreferences("WallpaperPrefs", MODE_PRIVATE);}
}
