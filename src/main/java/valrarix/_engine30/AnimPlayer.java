package valrarix._engine30;

/**
 * Plays the frames first..last at speed frames a second. A looping player blends the last frame back into
 * the first and counts each pass; a player that does not loop stops on its last frame and counts one play.
 */
public class AnimPlayer {
	private final int first, last;
	private final float speed;
	private final boolean loop;
	private float position = 0;
	private int count = 0;
	
	public AnimPlayer(int first, int last, float speed, boolean loop) {
		this.first = first;
		this.last = last;
		this.speed = speed;
		this.loop = loop;
	}
	
	public void update(float timeDelta) {
		if (!loop && count > 0)
			return;
		position += timeDelta * speed;
		int steps = last - first + (loop ? 1 : 0);
		while (position >= steps) {
			count++;
			if (!loop) {
				position = steps;
				break;
			}
			position -= steps;
		}
	}
	
	public int getCurrentFrame() {
		return first + (int) position;
	}
	
	public int getBlendFrame() {
		int next = (int) position + 1;
		if (loop)
			return first + next % (last - first + 1);
		return first + Math.min(next, last - first);
	}
	
	public float getBlendFrameAmount() {
		return position - (int) position;
	}
	
	/**
	 * Finished plays since the start or the last reset.
	 */
	public int getCount() {
		return count;
	}
	
	public void reset() {
		position = 0;
		count = 0;
	}
}
