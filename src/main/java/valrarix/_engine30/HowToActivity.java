package valrarix._engine30;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Launcher screen: how to set the live wallpaper and the daydream, a button to the live wallpaper
 * chooser and, in the free version only, a button to the full version's store page. The subclass
 * sets the static fields before super.onCreate.
 */
public class HowToActivity extends Activity {
	public static String FULL_VERSION_PACKAGE;
	public static boolean IS_FREE_VERSION;
	/** String resource id of the app name, shown as the title. */
	public static int APP_NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto);
		setTitle(APP_NAME);
		((TextView) findViewById(R.id.howto_title)).setText(APP_NAME);

		findViewById(R.id.howto_set_wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
			}
		});

		Button fullVersion = findViewById(R.id.howto_full_version);
		if (IS_FREE_VERSION) {
			fullVersion.setVisibility(View.VISIBLE);
			fullVersion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FULL_VERSION_PACKAGE)));
				}
			});
		}
	}
}
