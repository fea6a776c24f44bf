/*
 * Measures and draws a parametric curve whose positions come from the subclass through
 * solveForOffset and the start, control and end getters. When dirty is set, update rebuilds a
 * table of cumulative chord lengths at 21 evenly spaced offsets. getLength and
 * offsetAtDisplacement read that table to turn a distance along the curve back into a curve
 * offset. The inner Mesh packs sampled curve points and the control polygon into one OpenGL vertex
 * buffer, rebuilt only when its flag or the spline's dirty flag is set, and render draws it as
 * line strips and points.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public abstract class Spline
{
	public final Spline.Mesh mesh = new Spline.Mesh();
	
	/**
	 * When true, the length table is stale and is rebuilt on the next getLength,
	 * offsetAtDisplacement or render call.
	 */
	protected boolean dirty = true;
	private final int sampleCount = 21;
	/**
	 * With 21 samples this is 0.05, so sample i sits at offset i * 0.05.
	 */
	private final float sampleInterval = 1f / (sampleCount-1);
	private float length = 0f;
	/**
	 * Cumulative chord length from the start up to each sample; entry 0 is 0 and the last entry
	 * equals length.
	 */
	private final float lengthAtSample[] = new float [sampleCount];
	private final Vector3 scratchVec3a = new Vector3();
	private final Vector3 scratchVec3b = new Vector3();
	
	public abstract int getControlCount();
	public abstract void getStart(Vector3 dest);
	public abstract void getControl(int controlIndex, Vector3 dest);
	public abstract void getEnd(Vector3 dest);
	
	public abstract void solveForOffset(float offset, Vector3 resultDest);
	public abstract void tangentAtOffset(float offset, Vector3 resultDest);
	
	public float getLength()
	{
		update();
		return length;
	}
	/**
	 * Maps a distance along the curve to an offset in 0..1 by linear interpolation between table
	 * samples. For example, if displacement lies halfway between lengthAtSample[3] and
	 * lengthAtSample[4], the result is (3 + 0.5) * 0.05 = 0.175.
	 */
	public float offsetAtDisplacement(float displacement)
	{
		update();
		if (displacement <= 0f)
			return 0f;
		
		float lengthAtPrev = 0f;
		float lengthAtCurr = 0f;
		int sampleIndex = 0;
		// Returning early here keeps the scan below inside the table, since some sample then holds
		// at least displacement.
		if (displacement >= length)
			return 1f;
		while (lengthAtCurr < displacement)
		{
			sampleIndex += 1;
			lengthAtPrev = lengthAtCurr;
			lengthAtCurr = lengthAtSample[sampleIndex];
		}
		// The loop leaves lengthAtPrev < displacement <= lengthAtCurr, so the divisor below is
		// positive.
		float distanceFromSamplePrev = (displacement - lengthAtPrev);
		float lengthFromPrevToCurr = (lengthAtCurr - lengthAtPrev);
		float percent = distanceFromSamplePrev / lengthFromPrevToCurr;
		return ((sampleIndex - 1 + percent) * sampleInterval);
	}
	protected void update()
	{
		if (!dirty)
			return;
		dirty = false;
		
		Vector3 samplePosPrev = scratchVec3a;
		Vector3 samplePos = scratchVec3b;
		length = 0f;
		float offset = 0f;
		// Sample 0 comes from getStart rather than solveForOffset(0).
		getStart(samplePosPrev);
		lengthAtSample[0] = 0f;
		for (int sampleIndex = 1; sampleIndex < sampleCount; ++sampleIndex)
		{
			offset += sampleInterval;
			solveForOffset(offset, samplePos);
			length += Vector3.distanceBetween(samplePosPrev, samplePos);
			lengthAtSample[sampleIndex] = length;
			samplePosPrev.set(samplePos);
		}
		
		// The vertex buffer depends on the curve shape and on uniform spacing, so it must be
		// rebuilt after remeasuring.
		mesh.glVBODirty = true;
	}
	
	
	public class Mesh
	{
		private static final String shaderName = "curvedpath";
		
		private int pathPointCount = 10;
		private int pathPointWidth = 10;
		private int pathLineWidth = 2;
		private final Vector4 pathColorStart = new Vector4(1f, 1f, 1f, 1f);
		private final Vector4 pathColorEnd = new Vector4(1f, 1f, 1f, 1f);
		private int controlPointWidth = 15;
		private int controlLineWidth = 2;
		private final Vector4 controlPathColor = new Vector4(0f, 0f, 1f, 1f);
		
		private boolean uniform = false;
		
		private boolean glVBODirty = true;
		private int glVBOId = 0;
		/**
		 * Each vertex is 8 floats: position x, y, z, then four colour values, then point size,
		 * giving 32 bytes. The attribute offsets 0, 12 and 28 in render follow this layout.
		 */
		private final int glVBOStride = 8 * 4;
		
		public void setUniformDisplacement(boolean uniform)
		{
			if (uniform != this.uniform)
			{
				this.uniform = uniform;
				glVBODirty = true;
			}
		}
		public void setPathSegmentsCount(int segmentsCount)
		{
			// A strip of n segments needs n + 1 points; for example, 20 segments gives 21 points.
			final int pointsCount = segmentsCount + 1;
			if (pointsCount != pathPointCount)
			{
				pathPointCount = pointsCount;
				glVBODirty = true;
			}
		}
		public void setPathColor(Vector4 start, Vector4 end)
		{
			pathColorStart.set(start);
			pathColorEnd.set(end);
			glVBODirty = true;
		}
		public void setPathPointWidth(int pixels)
		{
			if (pixels != pathPointWidth)
			{
				pathPointWidth = pixels;
				// Point sizes are stored in each vertex, so a change only takes effect after a
				// rebuild; a width of zero or less does not force one.
				if (pathPointWidth > 0)
					glVBODirty = true;
			}
		}
		/**
		 * Line widths are applied by glLineWidth at draw time, so no rebuild is needed.
		 */
		public void setPathLineWidth(int pixels)
		{
			pathLineWidth = pixels;
		}
		public void setControlPathColor(Vector4 color)
		{
			controlPathColor.set(color);
		}
		public void setControlPathPointWidth(int pixels)
		{
			if (pixels != controlPointWidth)
			{
				controlPointWidth = pixels;
				if (controlPointWidth > 0)
					glVBODirty = true;
			}
		}
		public void setControlPathLineWidth(int pixels)
		{
			controlLineWidth = pixels;
		}
		
		public void render(RenderManager rm)
		{
			reload(rm);

			ShaderProgram prog = rm.shaderManager.getProgram(shaderName);
			rm.bind(prog);
			rm.matModelIdentity();
			rm.bindTransforms();
			prog.setAttribute(ShaderProgram.POSITION, glVBOId, GLES20.GL_FLOAT, false, glVBOStride, 0);
			prog.setAttribute(ShaderProgram.COLOR, glVBOId, GLES20.GL_FLOAT, false, glVBOStride, 12);
			prog.setAttribute(ShaderProgram.POINT_SIZE, glVBOId, GLES20.GL_FLOAT, false, glVBOStride, 28);
			
			if (pathLineWidth > 0)
			{
				GL20.gl.glLineWidth(pathLineWidth);
				// The first pathPointCount vertices are the sampled curve.
				GL20.gl.glDrawArrays(GLES20.GL_LINE_STRIP, 0, pathPointCount);
			}
			if (controlLineWidth > 0)
			{
				GL20.gl.glLineWidth(controlLineWidth);
				// The control polygon follows the curve vertices: start, every control, then end.
				GL20.gl.glDrawArrays(GLES20.GL_LINE_STRIP, pathPointCount, getControlPointCount());
			}
			// One points call covers the curve and control vertices, each drawn at the size stored
			// in it.
			if (pathPointWidth > 0 || controlPointWidth > 0)
				GL20.gl.glDrawArrays(GLES20.GL_POINTS, 0, pathPointCount + getControlPointCount());
		}
		
		private void reload(RenderManager rm)
		{
			if (dirty)
				update();
			
			// Forces a rebuild whenever the id isn't a live buffer, which includes the initial id
			// 0.
			if (!GL20.gl.glIsBuffer(glVBOId))
				glVBODirty = true;

			if (glVBODirty)
			{
				if (!GL20.gl.glIsBuffer(glVBOId))
				{
					IntBuffer idBuffer = Utility.newIntBuffer(1);
					GL20.gl.glGenBuffers(1, idBuffer);
					glVBOId = idBuffer.get(0);
				}
				// Byte size of the data passed to glBufferData, at 32 bytes per vertex.
				final int vboBufferSize = (pathPointCount + getControlPointCount()) * glVBOStride;
				final FloatBuffer vboBuffer = Utility.newFloatBuffer(vboBufferSize);
				final Vector3 position = new Vector3();
				final Vector4 color = new Vector4();
				for (int pointIndex = 0; pointIndex < pathPointCount; ++pointIndex)
				{
					// Evenly spaced offsets; with 10 points, point 3 sits at offset 3/9, about
					// 0.333.
					float offset = (float)pointIndex / (pathPointCount - 1);
					if (uniform)
						offset = offsetAtDisplacement(getLength() * offset);
					solveForOffset(offset, position);
					Vector4.lerp(color, pathColorStart, pathColorEnd, offset);
					addPoint(vboBuffer, position, color, pathPointWidth);
				}
				getStart(position);
				addPoint(vboBuffer, position, controlPathColor, controlPointWidth);
				for (int bezierIndex = 0; bezierIndex < getControlCount(); ++bezierIndex)
				{
					getControl(bezierIndex, position);
					addPoint(vboBuffer, position, controlPathColor, controlPointWidth);
				}
				getEnd(position);
				addPoint(vboBuffer, position, controlPathColor, controlPointWidth);
				
				((Buffer) vboBuffer).position(0);
				GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glVBOId);
				GL20.gl.glBufferData(GLES20.GL_ARRAY_BUFFER, vboBufferSize, vboBuffer, GLES20.GL_STATIC_DRAW);
				// Unbinds the buffer so later array-buffer calls don't affect it.
				GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				
				glVBODirty = false;
				
				// Creates the shader program on first upload if the manager does not have it yet.
				if (!rm.shaderManager.isProgram(shaderName))
				{
					rm.shaderManager.createProgram(shaderName,
							"curvedpath_vs",
							"curvedpath_ps");
				}
			}
		}
		
		private void addPoint(FloatBuffer dest, Vector3 position, Vector4 color, float size)
		{
			dest.put(position.x);
			dest.put(position.y);
			dest.put(position.z);
			dest.put(color.x);
			dest.put(color.y);
			dest.put(color.z);
			dest.put(color.a);
			dest.put(size);
		}
		
		/**
		 * Counts the start and end points in addition to the interior controls.
		 */
		private int getControlPointCount() { return getControlCount() + 2; }
	}
}
