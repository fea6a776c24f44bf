/*
 * Robolectric tests that drive the settings activity's image and ringtone preference buttons and
 * then check the saved preference value, the cached image files, the dialogs and the toast. setUp
 * adds a preference keyed "bg", writes a 40x20 PNG with one red pixel in the top-right corner, and
 * serves it both through a fake content provider and as a document stream. Image results are fed
 * straight into onActivityResult, and the shadow class makes showDialog pass its arguments on to
 * onCreateDialog.
 */
package valrarix._engine30;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import valrarix.silhouette.WallpaperSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaseWallpaperSettingsActivityTest.ShadowDialogArgs.class)
public class BaseWallpaperSettingsActivityTest {
	private static final int IMAGE = BaseWallpaperSettingsActivity.REQUESTCODE_PREF_IMAGE;
	private static final String DOCUMENT = "content://com.android.providers.media.documents/document/image%3A1";
	private WallpaperSettings activity;
	private Preference pref;

	/** Names one 40x20 PNG file in the DATA column. */
	public static class Images extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; setUp sets the file before any
		 * query runs.
		 */
		static File png;
		@Override public boolean onCreate() { return true; }
		/**
		 * The URI and arguments are ignored, so every query returns the same single row.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {png.getPath(), "pick.png"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		pref = new Preference(activity);
		pref.setKey("bg");
		activity.getPreferenceScreen().addPreference(pref);
		Images.png = new File(activity.getCacheDir(), "pick.png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// The red pixel at (39, 0) marks the top-right corner, so the crop test can see where the
		// crop frame ended.
		image.setPixel(39, 0, Color.RED);
		image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		Files.write(Images.png.toPath(), bytes.toByteArray());
		// One provider class is registered under two authorities: the plain pick URI and the
		// documents authority.
		Robolectric.setupContentProvider(Images.class, "pics");
		Robolectric.setupContentProvider(Images.class, "com.android.providers.media.documents");
		// a document URI is read as a stream, not through the DATA path
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(Uri.parse(DOCUMENT), () -> new ByteArrayInputStream(bytes.toByteArray()));
	}

	private void pick(int resultCode, String uri) {
		// Only the result code and data URI vary; the IMAGE request code selects the
		// image-handling branch.
		activity.onActivityResult(IMAGE, resultCode, new Intent().setData(Uri.parse(uri)));
	}

	private File cached(String name) {
		// Mode 0 is MODE_PRIVATE, the same folder that TextureManager writes cached images to.
		return new File(activity.getDir("images", 0), name);
	}

	private String saved() {
		// Null means nothing has been saved under the key yet.
		return pref.getSharedPreferences().getString("bg", null);
	}

	@Test
	public void imageButtonCopiesPickUnderAlternatingName() {
		final boolean[] heard = {false};
		activity.registerActivityResultListener((requestCode, resultCode, data) -> heard[0] = true);
		activity.new PrefButtonImageCustomListener(IMAGE, 0).onPreferenceClick(pref);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		pick(Activity.RESULT_CANCELED, "content://pics/1");
		// A cancelled pick leaves the preference unset.
		assertNull(saved());
		pick(Activity.RESULT_OK, "content://pics/1");
		assertTrue(heard[0]);
		// The first accepted pick is stored as key plus "_cstalt".
		assertEquals("bg_cstalt", saved());
		assertTrue(cached("bg_cstalt").exists());
		pick(Activity.RESULT_OK, "content://pics/1");
		// The next pick switches back to the plain key and deletes the previous file, so the names
		// alternate.
		assertEquals("bg", saved());
		assertTrue(cached("bg").exists());
		assertFalse(cached("bg_cstalt").exists());
	}

	@Test
	public void imageButtonWithAspectRatioSavesCropFromEditor() throws Exception {
		// Aspect ratio 1.0 makes the editor's frame square, 20x20 on the 40x20 image.
		activity.new PrefButtonImageCustomListener(IMAGE, 0, 1.0f).onPreferenceClick(pref);
		pick(Activity.RESULT_OK, DOCUMENT);
		// a worker thread decodes the image and posts the editor
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof DialogImageEditor); i++) {
			// Polls for up to about two seconds, idling the main looper so the posted editor
			// dialog gets shown.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		View ok = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
		// a long drag right stops the 20x20 frame at the edge
		View frame = ((ViewGroup) ok.getParent().getParent()).getChildAt(0);
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 999, 0, 0));
		ok.performClick();
		ShadowLooper.idleMainLooper();
		Bitmap crop = BitmapFactory.decodeFile(cached("bg_cstalt").getPath());
		assertEquals(20, crop.getWidth());
		assertEquals(20, crop.getHeight());
		// With the frame stopped at the right edge, source pixel (39, 0) lands at (19, 0) of the
		// crop.
		assertEquals(Color.RED, crop.getPixel(19, 0));
		assertEquals("bg_cstalt", saved());
	}

	/** Robolectric's showDialog(id, args) calls onCreateDialog(id); Activity's passes the args. */
	@Implements(Activity.class)
	public static class ShadowDialogArgs extends ShadowActivity {
		@RealObject Activity real;
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			((BaseWallpaperSettingsActivity) real).onCreateDialog(id, args).show();
			return true;
		}
	}

	@Test
	public void ringtoneButtonInstallsDefaultRingtone() {
		// R.string.app_name is passed for both string arguments, so the ringtone title and the
		// toast are both expected to equal it.
		activity.new PrefButtonInstallRingtoneListener("tone.ogg", R.xml.settings, R.string.app_name, R.string.app_name).onPreferenceClick(pref);
		DialogRingtone dialog = (DialogRingtone) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogRingtone.BUTTON_POSITIVE).performClick();
		// Runs the work posted after the click before the assertions read its results.
		ShadowLooper.idleMainLooper();

		// Reads back the system default ringtone to check that it points to the new media entry.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
		Cursor entry = activity.getContentResolver().query(ringtone, null, null, null, null);
		assertTrue(entry.moveToFirst());
		assertEquals(activity.getString(R.string.app_name), entry.getString(entry.getColumnIndex(MediaStore.MediaColumns.TITLE)));
		assertEquals(activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
	}
}
