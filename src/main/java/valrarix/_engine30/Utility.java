package valrarix._engine30;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Utility {
	/**
	 * Place used when no location is known: Greenwich.
	 */
	private static final double[] DEFAULT_GPS = { 51.48, 0.0 };
	
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
	
	public static IntBuffer newIntBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}
	
	public static FloatBuffer newFloatBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	/**
	 * Latitude and longitude of the newest last known location of any enabled provider, or the default place
	 * when there is none or no permission.
	 */
	public static double[] getLastGPS(Context context) {
		Location newest = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime()))
					newest = l;
			}
		} catch (SecurityException e) {
			SysLog.writeD("No location permission");
		}
		if (newest == null)
			return DEFAULT_GPS.clone();
		return new double[] { newest.getLatitude(), newest.getLongitude() };
	}
}
