package valrarix.skymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.TimeZone;

public class TimeOfDayTest {
	/**
	 * Over a whole day the phases come in order night, sunrise, day, sunset, night; each blends into the next
	 * just before it changes; noon is day and midnight night.
	 */
	private static void checkDay(String zone, float latitude, float longitude) {
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		TimeOfDay tod = new TimeOfDay();
		tod.calculateTimeTable(latitude, longitude);
		StringBuilder phases = new StringBuilder();
		for (int minute = 0; minute < 1440; minute++) {
			tod.update(minute, true);
			int main = tod.getMainIndex();
			if (phases.length() == 0 || phases.charAt(phases.length() - 1) != (char) ('0' + main))
				phases.append(main);
			if (minute == 0)
				assertEquals(TimeOfDay.NIGHT, main);
			if (minute == 720)
				assertEquals(TimeOfDay.DAY, main);
			tod.update(minute + 1, true);
			int next = tod.getMainIndex();
			tod.update(minute, true);
			if (next != main) {
				assertEquals(next, tod.getBlendIndex());
				assertTrue(tod.getBlendAmount() > 0.9f);
				tod.update(minute, false);
				assertEquals(0, tod.getBlendAmount(), 0);
			}
		}
		assertEquals(zone, "23012", phases.toString());
	}
	
	@Test
	public void phasesFollowSunriseAndSunsetInNorthAndSouth() {
		TimeZone saved = TimeZone.getDefault();
		checkDay("Europe/London", 51.5f, -0.1f);
		checkDay("Australia/Sydney", -33.9f, 151.2f);
		TimeZone.setDefault(saved);
	}
}
