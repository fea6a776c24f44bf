package valrarix._engine30;

/**
 * Quadratic Bezier curve from start to end, pulled towards one control point.
 */
public class CurvedPath extends Spline {
	private final Vector3 start;
	private final Vector3 end;
	private final Vector3 control;
	
	public CurvedPath(Vector3 start, Vector3 end, Vector3 control) {
		this.start = new Vector3(start);
		this.end = new Vector3(end);
		this.control = new Vector3(control);
	}
	
	/**
	 * Returns the internal vector itself; do not change it.
	 */
	public Vector3 getEnd() {
		return end;
	}
	
	@Override
	public void getStart(Vector3 dest) {
		dest.set(start);
	}
	
	@Override
	public void getControl(int controlIndex, Vector3 dest) {
		dest.set(control);
	}
	
	@Override
	public void getEnd(Vector3 dest) {
		dest.set(end);
	}
	
	@Override
	public int getControlCount() {
		return 1;
	}
	
	/**
	 * (1-t)^2 start + 2(1-t)t control + t^2 end.
	 */
	@Override
	public void solveForOffset(float offset, Vector3 resultDest) {
		final float startWeight = (1-offset) * (1-offset);
		final float controlWeight = 2 * (1-offset) * offset;
		final float endWeight = offset * offset;
		resultDest.set(startWeight*start.x + controlWeight*control.x + endWeight*end.x,
				startWeight*start.y + controlWeight*control.y + endWeight*end.y,
				startWeight*start.z + controlWeight*control.z + endWeight*end.z);
	}
	
	/**
	 * Normalized derivative, which points along (1-t)(control-start) + t(end-control).
	 */
	@Override
	public void tangentAtOffset(float offset, Vector3 resultDest) {
		resultDest.set((1-offset)*(control.x-start.x) + offset*(end.x-control.x),
				(1-offset)*(control.y-start.y) + offset*(end.y-control.y),
				(1-offset)*(control.z-start.z) + offset*(end.z-control.z));
		resultDest.normalize();
	}
}
