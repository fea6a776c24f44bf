package valrarix._engine30;

import android.os.SystemClock;

/**
 * Frame clock on SystemClock.uptimeMillis: each updateTime call takes the time since the last one.
 */
public class GlobalTime {
	private final long msStart = SystemClock.uptimeMillis();
	private long msLast = msStart;
	
	public float sTimeDelta = 0;
	public float sTimeElapsed = 0;
	public long msTimeElapsed = 0;
	
	public void updateTime() {
		long now = SystemClock.uptimeMillis();
		sTimeDelta = (now - msLast) / 1000f;
		msLast = now;
		msTimeElapsed = now - msStart;
		sTimeElapsed = msTimeElapsed / 1000f;
	}
}
