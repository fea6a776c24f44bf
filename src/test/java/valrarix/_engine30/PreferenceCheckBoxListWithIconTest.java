/*
 * Exercises PreferenceCheckBoxListWithIcon inside the settings activity. The preference is built
 * from attributes, using one framework array for both entries and values plus an icon prefix, and
 * added to a fresh screen. It is then opened by clicking its row. The test checks that each row
 * has an icon, that ticking a row and pressing OK stores a one-element string set, and that
 * reopening the dialog restores that check.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import valrarix.silhouette.WallpaperSettings;

@RunWith(RobolectricTestRunner.class)
public class PreferenceCheckBoxListWithIconTest {
	private WallpaperSettings activity;
	private PreferenceCheckBoxListWithIcon preference;

	/** Values Work, Other, Custom give the icons sample_work, sample_other, sample_custom. */
	@Test
	public void rowsHaveIconsAndCheckedValuesComeBack() {
		activity = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// A fresh screen makes this preference the only row, at position 0, which open() clicks.
		PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		activity.setPreferenceScreen(screen);
		preference = new PreferenceCheckBoxListWithIcon(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "pref_types")
				.addAttribute(android.R.attr.entries, "@android:array/organizationTypes")
				.addAttribute(android.R.attr.entryValues, "@android:array/organizationTypes")
				.addAttribute(R.attr.iconPrefix, "sample").build());
		screen.addPreference(preference);

		ListView rows = open();
		// Only the first three rows are checked, and each must have resolved a drawable.
		for(int i = 0; i < 3; i++) {
			ImageView icon = rows.getAdapter().getView(i, null, rows).findViewById(R.id.preferencecheckboxlistwithicon_listitem_icon);
			assertNotNull(icon.getDrawable());
		}
		// Position 2 is the third value; clicking it toggles its check before OK is pressed.
		rows.performItemClick(null, 2, 2);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissal and saving may be posted, so the looper runs before the stored set is read.
		ShadowLooper.idleMainLooper();
		assertEquals(Collections.singleton("Custom"), activity.getSharedPreferences("WallpaperPrefs", 0).getStringSet("pref_types", null));

		// The new dialog must take its checks from the saved set.
		rows = open();
		assertTrue(rows.isItemChecked(2));
		assertFalse(rows.isItemChecked(0));
		// Besides the list's checked state, the row view itself must show the check.
		assertTrue(((Checkable) rows.getChildAt(2)).isChecked());
	}

	private ListView open() {
		ShadowLooper.idleMainLooper();
		activity.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// The dialog places the row list first inside its custom frame.
		ViewGroup custom = preference.getDialog().findViewById(android.R.id.custom);
		return (ListView) custom.getChildAt(0);
	}
}
