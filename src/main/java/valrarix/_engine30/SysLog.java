/*
 * Writes debug and verbose messages to the Android log under one fixed tag.
 */
package valrarix._engine30;

import android.util.Log;

public class SysLog {
	private static final String TAG = "engine30";
	
	public static void writeD(String message) {
		Log.d(TAG, message);
	}
	
	public static void writeV(String message) {
		Log.v(TAG, message);
	}
}
