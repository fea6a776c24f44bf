/*
 * Lets a preference button pick an image through the system chooser, optionally crop it in an
 * editor dialog, copy it into a cache file and store that file's name under the preference's key;
 * it also shows a dialog for installing a ringtone. A PrefButtonImageCustomListener click calls
 * getImageFromBrowser, which records the clicked preference and its crop settings in fields before
 * starting the chooser. When the result arrives, onActivityResult first offers it to the
 * registered listeners, then resolves the picked URI to a file path or a content URI. The image
 * then goes to saveImage directly, through a worker thread, or through editAndSaveImage. The
 * recorded fields are shared by all of these steps, so a pick must be started before its result is
 * handled.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity {

	// leave these!
	public static final int DIALOG_RINGTONE = 401;
	/**
	 * The only request code whose result this class processes itself; a listener built with
	 * another code only gets its result relayed to the registered listeners.
	 */
	public static final int REQUESTCODE_PREF_IMAGE = 1;

	/**
	 * Suffix that, together with the bare key, gives the two cache file names a preference
	 * alternates between on each new pick.
	 */
	private static final String CUSTOM_IMAGE_ALT_TAG = "_cstalt";

	protected Context context;

	protected Dialog loadingDialog = null;

	protected ArrayList<PreferenceManager.OnActivityResultListener> activityResultListeners = null;
	/**
	 * Generated request codes start at 500, well above REQUESTCODE_PREF_IMAGE.
	 */
	private int activityResultRequestCode = 500;
	private Uri selectedImageURI;

	/**
	 * Captured when the chooser starts and read later by onActivityResult, the worker thread and
	 * the editor dialog; an aspect ratio of 0 means copy without cropping.
	 */
	private Preference currentPref = null;
	private float currentPrefAspectRatio = 0.0f;
	private int currentPrefDialogTitleResID = 0;
	private float currentPrefMinScale = 0.25f;

	@Override
	protected void onCreate(Bundle icicle) {
		// AppContext is pointed at this activity before anything else in creation runs.
		AppContext.setContext(this);
		super.onCreate(icicle);
		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a running progress dialog from outliving the activity's window.
		if (loadingDialog != null) loadingDialog.dismiss();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		// For this id the args bundle must be non-null and carry the keys put by
		// PrefButtonInstallRingtoneListener; any other id goes to the one-argument super version,
		// so args are ignored there.
		if (id == DIALOG_RINGTONE) {		
	        String internalFileName = args.getString("internalFileName");
	        int toneResourceID = args.getInt("toneResourceID");
	        int toneDisplayNameID = args.getInt("toneDisplayNameID");
	        int toneSetMessageID = args.getInt("toneSetMessageID");
	        dialog = new DialogRingtone(context, internalFileName, toneResourceID, toneDisplayNameID, toneSetMessageID);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	protected abstract SharedPreferences getGlobalPrefs();

	/**
	 * Null listeners and duplicates are ignored, and the list is created on first use; the lock
	 * matches the synchronized block in onActivityResult.
	 */
	protected synchronized void registerActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
		if (listener != null) {
			// lazy-load list
			if (activityResultListeners == null) {
				activityResultListeners = new ArrayList<PreferenceManager.OnActivityResultListener>();
			}
			// make sure listener is not already added
			if (!activityResultListeners.contains(listener)) {
				activityResultListeners.add(listener);
			}
		}
	}

	/**
	 * Removing a listener that was never added, or removing one before any was registered, does
	 * nothing.
	 */
	protected synchronized void unregisterActvityResultListener(PreferenceManager.OnActivityResultListener listener) {
		if ((listener != null) && (activityResultListeners != null)) {
			// make sure listener has been added
			if (activityResultListeners.contains(listener)) {
				activityResultListeners.remove(listener);
			}
		}
	}

	/**
	 * Post-increment returns the current value, so the first call gives 500 and the second 501.
	 */
	public synchronized int getNextActivityRequestCode() {
		return activityResultRequestCode++;
	}

	/**
	 * Click listener for an image preference: a positive aspect ratio opens the crop editor with
	 * that ratio and minimum scale, while 0 copies the picked image as-is.
	 */
	public class PrefButtonImageCustomListener implements Preference.OnPreferenceClickListener {

		private int _requestCode = REQUESTCODE_PREF_IMAGE;
		private String _tooltip = null;

		private float aspectRatio = 0.0f;
		private int dialogTitleResID = 0;
		private float minScale = 0.25f;

		/**
		 * PrefButtonImageCustomListener Constructor
		 *
		 * @param requestCode Custom Activity Result Request Code
		 */
		public PrefButtonImageCustomListener(int requestCode, int tooltip) {
			_requestCode = requestCode;
			// A tooltip id of 0 means no toast; otherwise the string is resolved once here instead
			// of on every click.
			if (tooltip != 0) {
				Resources res = getResources();
				_tooltip = res.getString(tooltip);
			}
		}

		public PrefButtonImageCustomListener(int requestCode, int tooltip, float croppedImageAspectRatio) {
			this(requestCode, tooltip);
			this.aspectRatio = croppedImageAspectRatio;
		}

		public PrefButtonImageCustomListener(int requestCode, int tooltip, float croppedImageAspectRatio, int dialogTitleResID) {
			this(requestCode, tooltip, croppedImageAspectRatio);
			this.dialogTitleResID = dialogTitleResID;
		}

		public PrefButtonImageCustomListener(int requestCode, int tooltip, float croppedImageAspectRatio, int dialogTitleResID, float minCropScale) {
			this(requestCode, tooltip, croppedImageAspectRatio, dialogTitleResID);
			this.minScale = minCropScale;
		}

        @Override
		public boolean onPreferenceClick(Preference p) {
			getImageFromBrowser(_requestCode, p, aspectRatio, dialogTitleResID, minScale);
			if (_tooltip != null) {
				Toast msg = Toast.makeText(context, _tooltip, Toast.LENGTH_LONG);
				// Centers the toast, halves its default x offset and moves it 275 pixels below
				// center.
				msg.setGravity(Gravity.CENTER, (msg.getXOffset() / 2), 275);
				msg.show();
			}
			// Returning true marks the click as handled.
			return true;
		}
	}

	private void getImageFromBrowser(int requestCode, Preference p, float aspectRatio, int dialogTitleResID, float minScale) {
		Intent intent = new Intent();
		intent.setType("image/*");  
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// The result comes back later in onActivityResult, so the preference and crop settings
		// must be stored before the chooser starts.
		currentPref = p;
		currentPrefAspectRatio = aspectRatio;
		currentPrefDialogTitleResID = dialogTitleResID;
		currentPrefMinScale = minScale;

		startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// send activity results back to activity handlers
    	synchronized (this) {
	    	if (activityResultListeners != null) {
		    	// Listeners are tried in registration order and the first that returns true stops
		    	// the rest, but the image handling below still runs either way.
		    	for (PreferenceManager.OnActivityResultListener listener : activityResultListeners) {
		    		if (listener.onActivityResult(requestCode, resultCode, data)) {
		    			break;
		    		}
		    	}
	    	}
    	}

    	// get displayname/uri
    	if (resultCode == RESULT_OK) {
    		if (requestCode == REQUESTCODE_PREF_IMAGE) {
    			try {
    				final String imageFilter;
    				// Host substring that marks a provider URI: "gallery3d" up to API 17,
    				// "document" after.
    				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					imageFilter = "gallery3d";
    				} else {
    					imageFilter = "document";
    				}

    				String originalPath = "";
    				boolean isValidUri = false;

    				// A null result intent throws here and ends in the outer catch, so nothing is
    				// saved.
    				selectedImageURI = data.getData();
    				String[] projection = { MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME };
     				Cursor cursor = context.getContentResolver().query(selectedImageURI, projection, null, null, null);

    				try {
	    				if (cursor != null) {

	     					// save the file path
	     					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	     					cursor.moveToFirst();

	     					final String host = selectedImageURI.getHost();
	     					// A content URI whose host contains both the filter and "android",
	     					// such as a documents provider on API 19, only needs a display name
	     					// and is copied from the URI later; any other URI has its file path
	     					// read from the DATA column.
	     					if (selectedImageURI.getScheme().contentEquals("content") && host.contains(imageFilter) && host.contains("android")) {

	     						// special case: provider images may not have a system file path, just a URI, so make a cache copy first
	     						column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
	     						// Having a display name column is taken as proof that the content
	     						// URI can be read.
	     						if (column_index != -1) {
	     							isValidUri = true;
	     						}

	     					} else {
	     						// standard method: get uri path
	     						originalPath = cursor.getString(column_index);
	     					}

	     				} else {
	     					// When no cursor comes back, any non-empty URI is accepted and copied
	     					// straight from the URI.
	     					if ((selectedImageURI != null) && (selectedImageURI.toString().length() > 0)) {
	     						isValidUri = true;
	     					}
	     				}

    				} catch (Exception e) {
    					// resolving failed; continue with whatever was found so far
    				} finally {
    					if (cursor != null) cursor.close();
    				}

    				SysLog.writeD("Got image URI [" + selectedImageURI + "], resolved to [" + originalPath + "], valid URI [" + isValidUri + "]");

    				// Preferences come from the clicked preference, so this is null when no pick
    				// was recorded.
    				final SharedPreferences prefs = (currentPref != null) ? currentPref.getSharedPreferences() : null;
    				if (prefs == null) {
    					SysLog.writeV("ERROR: Preferences was null!  Did you fail to override getGlobalPrefs?");
    				} else if ((currentPref != null) && (!TextUtils.isEmpty(originalPath) || isValidUri)) {

    					// determine new file name to use (to bypass caching)
    					String oldFilename = prefs.getString(currentPref.getKey(), "");
    					// The new name differs from the stored one so a cached image is not
    					// reused; for key "bg", a stored "" or "bg" gives "bg_cstalt", and a
    					// stored "bg_cstalt" gives "bg".
    					String filename = currentPref.getKey();
    					if (!oldFilename.contains(CUSTOM_IMAGE_ALT_TAG)) {
    						filename += CUSTOM_IMAGE_ALT_TAG;
    					}

        				// Notify user that picture copy was started
        				if (isValidUri) {
        					final String newFilename = filename;
            				// Any earlier loading dialog is replaced by the new one.
            				if (loadingDialog != null) loadingDialog.dismiss();
            				ProgressDialog progressDialog = new ProgressDialog(context);
            				// Not cancelable, so the dialog stays up until the worker thread
            				// dismisses it.
            				progressDialog.setCancelable(false);
            				progressDialog.setMessage(AppContext.getResources().getString(R.string.loading_dialog_message));
            				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            				loadingDialog = progressDialog;
            				loadingDialog.show();
            				// URI reads and copies run off the UI thread; editAndSaveImage then
            				// posts its dialog back to the UI thread.
            				new Thread(new Runnable() {
    							@Override
    							public void run() {
    		     					try {
    		     						// The same host test as above picks between the content
    		     						// copy and the plain URI copy.
    		     						final String host = selectedImageURI.getHost();
    		     						if (selectedImageURI.getScheme().contentEquals("content") && host.contains(imageFilter) && host.contains("android")) {
    		     							// If decoding fails, b is null and editAndSaveImage
    		     							// does nothing, so the stored preference keeps its old
    		     							// value.
    		     							if (currentPrefAspectRatio > 0.0f) {
    		     								Bitmap b;
    		     								try {
    		     									b = TextureManager.getSizedArbitraryBitmapFromContent(context, selectedImageURI);
    		     								} catch (Exception e) {
    		     									b = null;
    		     								}
    		     								editAndSaveImage(newFilename, b);
    		     							} else {
        			     	     				// copy image from content URI; this runs on a worker thread
        			     	     				saveImage(newFilename, new DoCopyOperation() {
        		     								@Override
        											public void doCopyOperation() {
        			     	     						TextureManager.copyImageContentToCache(context, selectedImageURI, newFilename);
        											}
        		     									});
    		     							}
    		     	     			} else {
    		     	     				// "normal" method
    		     	     				if (currentPrefAspectRatio > 0.0f) {
    		     	     					Bitmap b;
    		     								try {
    		     									b = TextureManager.getSizedArbitraryBitmapFromUri(selectedImageURI);
    		     								} catch (Exception e) {
    		     									b = null;
    		     								}
    		     								editAndSaveImage(newFilename, b);
    		     	     				} else {
        			     	     				// copy image from URI; this runs on a worker thread
        			     	     				saveImage(newFilename, new DoCopyOperation() {
        		     								@Override
        												public void doCopyOperation() {
        			     	     						TextureManager.copyImageUriToCache(context, selectedImageURI, newFilename);
        											}
        		     									});
    		     	     				}
    		     	     			}
    		     				} catch (Exception e) {
    		     					SysLog.writeD("ERROR: Problem getting Picasa image result!");
    		     	     			e.printStackTrace();
    		     				}
    							// Runs after both success and failure, since the catch above
    							// swallows errors.
    							if (loadingDialog != null) {
    								loadingDialog.dismiss();
    								loadingDialog = null;
    							}
    							}
    							}).start();
        					} else if (currentPrefAspectRatio > 0.0f) {

    	     					// A local file path is decoded or copied directly on the UI
    	     					// thread, with no progress dialog.
    	     					Bitmap b;
    								try {
    									b = TextureManager.getSizedArbitraryBitmap(originalPath);
    								} catch (Exception e) {
    									b = null;
    								}
    								editAndSaveImage(filename, b);
        					} else {
    	     					// Final copies so the anonymous DoCopyOperation can capture them.
    	     					final String originalPath2 = originalPath;
    	     					final String newFilename = filename;
    	     					saveImage(newFilename, new DoCopyOperation() {
    	     						@Override
    	     						public void doCopyOperation() {
    	     							TextureManager.copyImageToCache(context, originalPath2, newFilename);
    	     						}
    	     					});
        					}
    				}

    			} catch (Exception e) {
    				SysLog.writeD("ERROR: Problem getting image result!");
    				e.printStackTrace();
    			}
    		}
    	}
    	
    }

    /**
     * Callback that writes the image file; saveImage runs it between clearing the old cache files
     * and storing the new name.
     */
    private interface DoCopyOperation {
    	void doCopyOperation();
    }

    /**
     * Deletes both possible cache names before copying, so the new file, which carries one of
     * those names, is written last and not removed; currentPref must be non-null.
     */
    private void saveImage(String filename, DoCopyOperation doCopyOperation) {

		// delete preexisting cache bitmaps
		TextureManager.deleteCachedImage(context, currentPref.getKey());
		TextureManager.deleteCachedImage(context, currentPref.getKey() + CUSTOM_IMAGE_ALT_TAG);
		
		// write image to storage
		if (doCopyOperation != null) {
			doCopyOperation.doCopyOperation();
		}

		// save result to preferences
		SharedPreferences.Editor editor = currentPref.getSharedPreferences().edit();
		editor.putString(currentPref.getKey(), filename);
		// commit writes synchronously, so the new name is stored once this returns.
		editor.commit();
    }
	
    private void editAndSaveImage(final String filename, final Bitmap source) {
    	// A null bitmap, from a failed decode, opens no editor and saves nothing.
    	if (source != null) {
			// The editor dialog is built on the UI thread because this can be called from the
			// worker thread.
			runOnUiThread(new Runnable() {
				@Override
					public void run() {
					int dialogTitleResID = currentPrefDialogTitleResID;
					// A title id of 0 or below falls back to the string resource named
					// "dialog_image_editor_title".
					if (dialogTitleResID <= 0) dialogTitleResID = context.getResources().getIdentifier("dialog_image_editor_title", "string", context.getPackageName());
					final DialogImageEditor dialogImageEditor = new DialogImageEditor(context);
					dialogImageEditor.setAspectRatio(currentPrefAspectRatio);
					dialogImageEditor.setTitle(dialogTitleResID);
					dialogImageEditor.setMinScale(currentPrefMinScale);
					dialogImageEditor.setBitmap(source);
					dialogImageEditor.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
							public void onDismiss(DialogInterface dialog) {
							final Bitmap modifiedBitmap = dialogImageEditor.getModifiedBitmap();
							final Bitmap originalBitmap = dialogImageEditor.getBitmap();
							// Recycling frees the source bitmap's pixels, and clearing it keeps
							// the editor from holding a recycled bitmap.
							originalBitmap.recycle();
							dialogImageEditor.setBitmap(null);
							// With no modified bitmap from the editor, nothing is saved and the
							// old preference value stays.
							if (modifiedBitmap != null) {
								saveImage(filename, new DoCopyOperation() {
									@Override
									public void doCopyOperation() {
										TextureManager.copyBitmapToCache(context, modifiedBitmap, filename);
									}
								});
							}
						}
					});
					dialogImageEditor.show();
				}
			});
    	}
    }

    /*
     * Ringtone Button Listener
     */
	public class PrefButtonInstallRingtoneListener implements Preference.OnPreferenceClickListener {
		
		/**
		 * Values put into the dialog args bundle, or passed to the dialog directly before Android
		 * 2.2.
		 */
		String internalFileName;
		int toneResourceID;
		int toneDisplayNameID;
		int toneSetMessageID;
		
		public PrefButtonInstallRingtoneListener(String ringtoneFileName, int resourceID, int ringtoneDisplayNameResourceID, int ringtoneSetMessageResourceID) {
			updateFields(ringtoneFileName, resourceID, ringtoneDisplayNameResourceID, ringtoneSetMessageResourceID);
		}
		
		/**
		 * Lets a single listener be pointed at a different tone without building a new one.
		 */
		public void updateFields(String ringtoneFileName, int resourceID, int ringtoneDisplayNameResourceID, int ringtoneSetMessageResourceID) {
			internalFileName = ringtoneFileName;
			toneResourceID = resourceID;
			toneDisplayNameID = ringtoneDisplayNameResourceID;
			toneSetMessageID = ringtoneSetMessageResourceID;
		}
		
        @SuppressLint("NewApi")
		@Override
		public boolean onPreferenceClick(Preference p) {
    		// showDialog with a Bundle needs API 8, so older versions build and show the dialog
    		// directly.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
    			// old-school method
    			Dialog dialogRingtone = new DialogRingtone(context, internalFileName, toneResourceID, toneDisplayNameID, toneSetMessageID);
    			dialogRingtone.setOwnerActivity(BaseWallpaperSettingsActivity.this);
    			dialogRingtone.show();
    		} else {
    			// android 2.2+
    			Bundle args = new Bundle();
    			args.putString("internalFileName", internalFileName);
    			args.putInt("toneResourceID", toneResourceID);
    			args.putInt("toneDisplayNameID", toneDisplayNameID);
    			args.putInt("toneSetMessageID", toneSetMessageID);
    			// Removing the managed dialog forces onCreateDialog to build a new one from the
    			// current args; otherwise the dialog cached from the first show would come back
    			// with its old values.
    			removeDialog(DIALOG_RINGTONE); // force a removal before showing it again
    			showDialog(DIALOG_RINGTONE, args);
    		}
    		return true;
		}
	}
	
}
