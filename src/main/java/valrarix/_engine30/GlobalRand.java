package valrarix._engine30;

import java.util.Random;

public class GlobalRand {
	public static final Random rand = new Random();
	
	/**
	 * A random value between min and max; min may be the larger one.
	 */
	public static float floatRange(float min, float max) {
		return min + rand.nextFloat() * (max - min);
	}
}
