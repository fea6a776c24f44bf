package valrarix._engine30;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
	 * Copies all of in to out and closes both.
	 */
	static void copyStream(InputStream in, OutputStream out) throws IOException {
		try (InputStream source = in; OutputStream destination = out) {
			byte[] buffer = new byte[8192];
			for (int count; (count = source.read(buffer)) > 0; )
				destination.write(buffer, 0, count);
		}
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
