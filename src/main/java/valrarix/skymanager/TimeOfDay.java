package valrarix.skymanager;

import java.util.Calendar;

/**
 * The phase of the sky for a minute of the day, from today's sunrise and sunset at a place. The indices are
 * those of the four time-of-day textures: day, sunset, night, sunrise. Sunrise and sunset last
 * TWILIGHT_MINUTES around the sun's rise and set, and each phase blends into the next over its last
 * BLEND_MINUTES.
 */
public class TimeOfDay {
	public static final int DAY = 0, SUNSET = 1, NIGHT = 2, SUNRISE = 3;
	private static final int[] PHASES = { SUNRISE, DAY, SUNSET, NIGHT };
	private static final float TWILIGHT_MINUTES = 90;
	private static final float BLEND_MINUTES = 30;
	private static final float MINUTES_PER_DAY = 1440;
	
	private float sunrise = 6 * 60, sunset = 18 * 60;
	private int mainIndex = DAY, blendIndex = SUNSET;
	private float blendAmount = 0;
	
	/**
	 * Today's sunrise and sunset at latitude, longitude (degrees, east positive) in minutes of the local day.
	 * Where the sun does not rise or set today, both fall at noon or midnight.
	 */
	public void calculateTimeTable(float latitude, float longitude) {
		Calendar now = Calendar.getInstance();
		double declination = -23.44 * Math.cos(Math.toRadians(360.0 / 365 * (now.get(Calendar.DAY_OF_YEAR) + 10)));
		double cosHourAngle = -Math.tan(Math.toRadians(latitude)) * Math.tan(Math.toRadians(declination));
		double halfDay = 4 * Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));
		double solarNoon = 720 - 4 * longitude + now.getTimeZone().getOffset(now.getTimeInMillis()) / 60000.0;
		sunrise = wrap((float) (solarNoon - halfDay));
		sunset = wrap((float) (solarNoon + halfDay));
	}
	
	/**
	 * Sets the phase for minutes since midnight; with blend, the amount rises from 0 to 1 over the last
	 * BLEND_MINUTES before the next phase, otherwise it stays 0.
	 */
	public void update(int minutes, boolean blend) {
		float[] starts = { sunrise - TWILIGHT_MINUTES / 2, sunrise + TWILIGHT_MINUTES / 2, sunset - TWILIGHT_MINUTES / 2, sunset + TWILIGHT_MINUTES / 2 };
		int current = 0;
		for (int i = 1; i < starts.length; i++)
			if (wrap(minutes - starts[i]) < wrap(minutes - starts[current]))
				current = i;
		int next = (current + 1) % starts.length;
		mainIndex = PHASES[current];
		blendIndex = PHASES[next];
		float left = wrap(starts[next] - minutes);
		blendAmount = (blend && left < BLEND_MINUTES) ? 1 - left / BLEND_MINUTES : 0;
	}
	
	public int getMainIndex() {
		return mainIndex;
	}
	
	public int getBlendIndex() {
		return blendIndex;
	}
	
	public float getBlendAmount() {
		return blendAmount;
	}
	
	private static float wrap(float minutes) {
		return ((minutes % MINUTES_PER_DAY) + MINUTES_PER_DAY) % MINUTES_PER_DAY;
	}
}
