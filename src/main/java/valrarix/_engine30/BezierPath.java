/*
 * Evaluates a 3D Bezier curve with any number of inner control points, giving a point and a
 * tangent for a parameter from 0 to 1. In the normal mode each query runs a recursive De Casteljau
 * reduction over the start, the control points and the end. In fast mode the control points are
 * turned into a chain of quadratic CurvedPath pieces instead. update() rebuilds that chain
 * whenever a setter has marked the path dirty, and each query is mapped through the pieces'
 * cumulative lengths to one piece and a local parameter.
 */
package valrarix._engine30;

public class BezierPath extends Spline {
	private final Vector3 start = new Vector3(0, 0, 0);
	private final Vector3 end = new Vector3(0, 0, 0);
	/**
	 * Inner control points between start and end; the normal mode treats their count n as a curve
	 * of degree n+1, and the array's size is fixed at construction.
	 */
	private final Vector3[] beziers;
	
	// If this path is for speed use
	private CurvedPath[] splitCurvedPaths = null;
	/**
	 * Fast mode with two or more control points only: cumulative length at which each piece
	 * starts, one entry per control point, the first always 0; splitLength holds the total of all
	 * pieces.
	 */
	private float[] splitLengths = null;
	private float splitLength = 0;
	/**
	 * Set once by the constructor; every query uses it to choose between the piece lookup and the
	 * recursive solve.
	 */
	private boolean fast = false;
	
	public BezierPath(float startX, float startY, float startZ, float endX, float endY, float endZ, float[] beziers, boolean fastPath) {
		if(beziers==null || beziers.length<3)
			throw new RuntimeException("Tried to create a BezierPath with no control points.");
		
		setStart(startX, startY, startZ);
		setEnd(endX, endY, endZ);
		this.beziers = new Vector3[beziers.length/3];
		// Trailing values that do not fill a whole triple are dropped: seven floats give two
		// control points and the seventh is ignored.
		for(int i=0, j=0; i<beziers.length && !(i%3==0 && i+3>beziers.length); i+=3, j++)
			this.beziers[j] = new Vector3(beziers[i], beziers[i+1], beziers[i+2]);
		
		fast = fastPath;
	}
	
	/**
	 * Start, end and all control points begin at zero; the setters fill them in.
	 */
	public BezierPath(int controlPointsCount, boolean fastPath) {
		beziers = new Vector3[controlPointsCount];
		for(int i = 0; i < controlPointsCount; i++)
			this.beziers[i] = new Vector3();
		
		fast = fastPath;
	}
	
	public BezierPath(Vector3 aStart, Vector3 aEnd, Vector3[] aBeziers, boolean fastPath) {
		if(aBeziers==null || aBeziers.length<1)
			throw new RuntimeException("Tried to create a BezierPath with no control points.");
		
		setStart(aStart.x, aStart.y, aStart.z);
		setEnd(aEnd.x, aEnd.y, aEnd.z);
		beziers = new Vector3[aBeziers.length];
		// Each control point is a new Vector3 built from the given one, so the path holds none of
		// the caller's objects.
		for(int i = 0; i < aBeziers.length; i++)
			beziers[i] = new Vector3(aBeziers[i]);
		
		fast = fastPath;
	}
	
	public void setStart(float x, float y, float z) {
		start.set(x, y, z);
		dirty = true;
	}
	
	/**
	 * Returns the live field, not a copy; writing to it does not raise the dirty flag that fast
	 * mode relies on, while the overload below fills a caller's vector instead.
	 */
	@Deprecated
	public Vector3 getStart() {
		return start;
	}
	
	@Override
	public void getStart(Vector3 dest) {
		dest.set(start);
	}
	
	public void setEnd(float x, float y, float z) {
		end.set(x, y, z);
		dirty = true;
	}
	
	@Deprecated
	public Vector3 getEnd() {
		return end;
	}
	
	@Override
	public void getEnd(Vector3 dest) {
		dest.set(end);
	}
	
	/**
	 * Index must be below getControlCount(); marking dirty makes the next fast-mode query rebuild
	 * its pieces.
	 */
	public void setControl(int index, float x, float y, float z) {
		beziers[index].set(x, y, z);
		dirty = true;
	}
	
	@Override
	public void getControl(int index, Vector3 dest) {
		dest.set(beziers[index]);
	}
	
	@Override
	public int getControlCount() {
		return beziers.length;
	}
	
	/**
	 * Allocates a new vector on each call; the two-argument form writes into a caller's vector.
	 */
	public Vector3 solveForOffset(float offset) {
		Vector3 buffer = new Vector3();
		solveForOffset(offset, buffer);
		return buffer;
	}
	
	@Override
	public void solveForOffset(float offset, Vector3 writeVector) {
		if(fast)
			curveBezierFast(writeVector, null, offset);
		else
			curveBezier(writeVector, null, offset, start, beziers, end);
	}
	
	public Vector3 tangentAtOffset(float offset) {
		Vector3 buffer1 = new Vector3();
		tangentAtOffset(offset, buffer1);
		return buffer1;
	}
	
	@Override
	public void tangentAtOffset(float offset, Vector3 writeVector) {
		if(fast)
			curveBezierFast(null, writeVector, offset);
		else
			curveBezier(null, writeVector, offset, start, beziers, end);
	}
	
	/**
	 * Fills both results from one call; in the normal mode they come from a single recursion.
	 */
	public void solveForOffsetAndTangent(float offset, Vector3 writeOffsetVector, Vector3 writeTangentVector) {
		if(fast)
			curveBezierFast(writeOffsetVector, writeTangentVector, offset);
		else
			curveBezier(writeOffsetVector, writeTangentVector, offset, start, beziers, end);
	}
	
	@Override
	protected void update() {
		
		// Pieces are rebuilt before super.update() so they reflect the latest points; only fast
		// mode uses them.
		if(fast && dirty)
			setSplits();
		
		super.update();
	}
	
	/**
	 * Each call moves a fraction percentage along every neighbouring pair of start, inner points
	 * and end, giving one point fewer, until one inner point is left and the quadratic case solves
	 * directly. An empty inner array, or a null start, end or array, writes nothing.
	 */
	private void curveBezier(Vector3 position, Vector3 direction, float percentage, Vector3 startPosition, Vector3[] midPositions, Vector3 endPosition) {
		
		if((position!=null || direction!=null) && startPosition!=null && midPositions!=null && endPosition!=null) {
			if(percentage<0)
				percentage = 0;
			else if(percentage>1)
				percentage = 1;
			
			// Quadratic case at 0.5 with start (0,0,0), control (1,2,0) and end (2,0,0): position
			// becomes (0.5,1,0) and direction (1.5,1,0). Their difference (1,0,0) then gives the
			// point (1,1,0) and the unit tangent (1,0,0).
			if(midPositions.length==1) {
				// Both vectors are needed for the computation, so the one the caller did not ask
				// for becomes a local scratch vector.
				if(position==null)
					position = new Vector3();
				if(direction==null)
					direction = new Vector3();
				
				position.set(midPositions[0]);
				direction.set(midPositions[0]);
				
				position.subtract(startPosition);
				direction.subtract(endPosition);
				
				position.multiply(percentage);
				direction.multiply(1-percentage);
				
				position.add(startPosition);
				direction.add(endPosition);
				
				direction.subtract(position);
				position.set(position.x + direction.x*percentage, position.y + direction.y*percentage, position.z + direction.z*percentage);
				direction.normalize();
			} else if(midPositions.length>1) {
				// Interpolates every neighbouring pair by percentage; the new set has one inner
				// point fewer, so n inner points take n-1 recursive calls.
				Vector3[] newMidPositions = new Vector3[midPositions.length-1];
				Vector3 newStartPosition = new Vector3(midPositions[0]);
				Vector3 newEndPosition = new Vector3(endPosition);
				
				newStartPosition.subtract(startPosition);
				newEndPosition.subtract(midPositions[midPositions.length-1]);
				
				newStartPosition.multiply(percentage);
				newEndPosition.multiply(percentage);
					
				newStartPosition.add(startPosition);
				newEndPosition.add(midPositions[midPositions.length-1]);
				
				for(int i = 0; i<newMidPositions.length; i++) {
					newMidPositions[i] = new Vector3(midPositions[i+1]);
					newMidPositions[i].subtract(midPositions[i]);
					newMidPositions[i].multiply(percentage);
					newMidPositions[i].add(midPositions[i]);
				}
				
				curveBezier(position, direction, percentage, newStartPosition, newMidPositions, newEndPosition);
			}
		}
	}
	
	/**
	 * Scales the parameter by the total length into a distance and finds the piece whose
	 * start-to-next-start range holds it. The distance is then turned back into a fraction of that
	 * piece. With piece lengths 4, 6 and 2, splitLengths is [0,4,10] and the total 12, so 0.5
	 * gives distance 6, piece 1 and local (6-4)/(10-4)=1/3.
	 */
	private void curveBezierFast(Vector3 position, Vector3 direction, float percentage) {
		if(position!=null || direction!=null) {
			// Runs update(), which rebuilds the pieces when fast and dirty, before any piece is
			// read.
			update();
			percentage = Utility.clamp(percentage, 0, 1);
			if(beziers.length!=1) {
				percentage *= splitLength;
			
				for(int i = 0; i < splitLengths.length; i++) {
					// The last piece ends at the total length rather than at a next entry.
					float end = splitLength;
					if(i<splitLengths.length-1)
						end = splitLengths[i+1];
					
					// Neighbouring ranges share their end points; a distance exactly on a boundary
					// goes to the earlier piece with local parameter 1.
					if(percentage >= splitLengths[i] && percentage <= end) {
						if(i==0) {
							if(splitLengths.length==i+1)
								percentage /= splitLength;
							else
								percentage /= splitLengths[i+1];
						} else {
							if(splitLengths.length==i+1)
								percentage = (percentage-splitLengths[i])/(splitLength-splitLengths[i]);
							else
								percentage = (percentage-splitLengths[i])/(splitLengths[i+1]-splitLengths[i]);
						}
						
						if(position!=null)
							splitCurvedPaths[i].solveForOffset(percentage, position);
						
						if(direction!=null)
							splitCurvedPaths[i].tangentAtOffset(percentage, direction);
						
						return;
					}
				}
			} else {
				// One control point gives one piece covering the whole path, so the parameter is
				// used unchanged.
				if(position!=null)
					splitCurvedPaths[0].solveForOffset(percentage, position);
				
				if(direction!=null)
					splitCurvedPaths[0].tangentAtOffset(percentage, direction);
			}
		}
	}
	
	/**
	 * Piece i uses control point i and runs from the previous piece's end (the path start for the
	 * first) to the midpoint of control points i and i+1; the last piece ends at the path end.
	 * Pieces must be built in order, since each starts where the previous one ends.
	 */
	private void setSplits() {
		if(beziers.length != 1) {
			float[] lengths = new float[beziers.length];
			CurvedPath[] curvedPaths = new CurvedPath[beziers.length];
			splitLength = 0;
			for(int i = 0; i < curvedPaths.length-1; i++) {
				Vector3 end = new Vector3(beziers[i+1]);
				end.subtract(beziers[i]);
				end.multiply(0.5f);
				end.add(beziers[i]);
				
				if(i==0) {
					lengths[i] = 0;
					curvedPaths[i] = new CurvedPath(start, end, beziers[i]);
				} else {
					// Records where this piece starts before its own length is added to the
					// running total.
					lengths[i] = splitLength;
					curvedPaths[i] = new CurvedPath(curvedPaths[i-1].getEnd(), end, beziers[i]);
				}
				
				splitLength+=curvedPaths[i].getLength();
			}
			
			lengths[lengths.length-1] = splitLength;
			// Here end is the path's end field, since the loop's local of the same name is out of
			// scope.
			curvedPaths[curvedPaths.length-1] = new CurvedPath(curvedPaths[curvedPaths.length-2].getEnd(), end, beziers[beziers.length-1]);
			
			splitLength += curvedPaths[curvedPaths.length-1].getLength();
			
			splitLengths = lengths;
			splitCurvedPaths = curvedPaths;
		} else {
			splitCurvedPaths = new CurvedPath[1];
			splitCurvedPaths[0] = new CurvedPath(start, end, beziers[0]);
		}
	}
}
