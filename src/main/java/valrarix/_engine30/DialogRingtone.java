package valrarix._engine30;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks whether to set a raw resource as the ringtone. Yes stores it as fileName in the media store
 * under the display name, makes it the default ringtone and toasts the set message; No just closes.
 */
public class DialogRingtone extends AlertDialog {

	public DialogRingtone(final Context context, final String fileName, final int toneResID, final int displayNameResID, final int setMessageResID) {
		super(context);
		setMessage(context.getString(R.string.dialog_ringtone_message));
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					installRingtone(context, fileName, toneResID, displayNameResID);
					Toast.makeText(context, setMessageResID, Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					SysLog.writeD("ERROR: could not install ringtone " + fileName + ": " + e);
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.no), (DialogInterface.OnClickListener) null);
	}

	/**
	 * Up to Android 9 the tone is copied into the app's ringtone folder and indexed by path. From
	 * Android 10 the media store takes no paths (and does not index app folders): it gets the
	 * entry first, under Ringtones/ in shared storage, and the tone is written through its uri.
	 */
	private static void installRingtone(Context context, String fileName, int toneResID, int displayNameResID) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, context.getString(displayNameResID));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		Uri newUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// the media store takes the MIME type from the file name (it refuses "audio/*")
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
			newUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (newUri == null) throw new IOException("media store refused " + fileName);
			Utility.copyStream(context.getResources().openRawResource(toneResID), resolver.openOutputStream(newUri));
		} else {
			File folder = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
			if (folder == null) folder = context.getFilesDir();
			String path = new File(folder, fileName).getAbsolutePath();
			Utility.copyStream(context.getResources().openRawResource(toneResID), new FileOutputStream(path));
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			newUri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
			// a null uri would set a silent ringtone
			if (newUri == null) throw new IOException("media store refused " + path);
		}
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
	}
}
