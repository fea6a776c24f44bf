/*
 * Checks BezierPath in its exact and fast modes against hand-worked values: the point and unit
 * tangent at a fractional offset, the arc length, the mapping from displacement back to offset,
 * and the vertex colours its mesh uploads. Each test builds a path from a start, an end and a flat
 * xyz array of control points. The render test swaps in a GLES20 shadow that keeps the uploaded
 * buffer, so the buffer can be read after render returns.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
public class BezierPathTest {
	/**
	 * Two control points, flattened as xyz. With start (0,0) and end (1,0) the cubic at t 0.5 is x
	 * = (3*1 + 1)/8 = 0.5 and y = (3 + 3)/8 = 0.75.
	 */
	private static final float[] CUBIC = {0, 1, 0, 1, 1, 0};

	/** BezierPath's De Casteljau example, the same exact and as one fast CurvedPath piece. */
	@Test
	public void oneControlPointExactAndFast() {
		for(boolean fast : new boolean[] {false, true}) {
			BezierPath path = new BezierPath(0, 0, 0, 2, 0, 0, new float[] {1, 2, 0}, fast);
			// For the quadratic (0,0),(1,2),(2,0) at t 0.5: x = 0.5*1 + 0.25*2 = 1 and y = 0.5*2 =
			// 1.
			assertPoint(1, 1, path.solveForOffset(0.5f));
			assertPoint(1, 0, path.tangentAtOffset(0.5f));
			// At t 0 the derivative is 2*((1,2) - (0,0)) = (2,4), which normalises to (1,2)/sqrt
			// 5.
			assertPoint(0.4472f, 0.8944f, path.tangentAtOffset(0));
			// integral of |(2, 4-8t)| over 0..1
			assertEquals(2.958f, path.getLength(), 0.01f);
		}
	}

	@Test
	public void twoControlPointsExactIsCubic() {
		BezierPath path = new BezierPath(0, 0, 0, 1, 0, 0, CUBIC, false);
		assertPoint(0.5f, 0.75f, path.solveForOffset(0.5f));
		// The cubic's derivative at 0.5 is 3*(0.25*(0,1) + 0.5*(1,0) + 0.25*(0,-1)) = (1.5,0); the
		// y terms cancel.
		assertPoint(1, 0, path.tangentAtOffset(0.5f));
	}

	/** Fast: pieces (0,0)-(0,1)-(0.5,1) and (0.5,1)-(1,1)-(1,0) of equal length. */
	@Test
	public void twoControlPointsFastChainsPieces() {
		BezierPath path = new BezierPath(0, 0, 0, 1, 0, 0, CUBIC, true);
		// Offset 0.25 is the first piece at t 0.5: x = 0.25*0.5 = 0.125 and y = 0.5 + 0.25 = 0.75.
		// Offset 0.75 mirrors this in the second piece.
		assertPoint(0.125f, 0.75f, path.solveForOffset(0.25f));
		assertPoint(0.5f, 1, path.solveForOffset(0.5f));
		assertPoint(0.875f, 0.75f, path.solveForOffset(0.75f));
		// At the joint both pieces run from (0,1) towards (1,1), so the tangent is along +x.
		assertPoint(1, 0, path.tangentAtOffset(0.5f));
	}

	/** x = t + t*t: length 2, and displacement 0.75 is at t 0.5. */
	@Test
	public void offsetAtDisplacementFollowsArcLength() {
		BezierPath path = new BezierPath(0, 0, 0, 2, 0, 0, new float[] {0.5f, 0, 0}, false);
		assertEquals(2, path.getLength(), 0.001f);
		// x rises monotonically, so arc length equals x; x = 0.75 gives t + t*t = 0.75, so t =
		// 0.5.
		assertEquals(0.5f, path.offsetAtDisplacement(0.75f), 0.001f);
		// A displacement beyond the length of 2 must give exactly 1, with no tolerance.
		assertEquals(1, path.offsetAtDisplacement(3), 0);
	}

	/** Keeps the vertex buffer that the mesh uploads: xyz, rgba and point size per vertex. */
	@Implements(GLES20.class)
	public static class ShadowBufferData extends ShadowGLES20 {
		/**
		 * Static so the test can read it after render; each call to glBufferData replaces it.
		 */
		static FloatBuffer data;

		@Implementation
		protected static void glBufferData(int target, int size, Buffer data, int usage) {
			ShadowBufferData.data = (FloatBuffer) data;
		}
	}

	@Test
	@Config(shadows = ShadowBufferData.class)
	public void meshRendersWithCurvedPathShadersFromStartToEndColor() {
		BezierPath path = new BezierPath(0, 0, 0, 1, 0, 0, CUBIC, true);
		path.mesh.setPathColor(new Vector4(1, 0, 0, 1), new Vector4(0, 0, 1, 1));
		RenderManager rm = new RenderManager(RuntimeEnvironment.getApplication());
		path.mesh.render(rm);
		assertTrue(rm.shaderManager.isProgram("curvedpath"));
		// Each vertex is 8 floats: xyz at 0-2, rgba at 3-6 and size at 7. Index 3 is the red of
		// vertex 0.
		assertEquals(1, ShadowBufferData.data.get(3), 0); // red at the start
		// 9*8 + 5 is the blue channel (3 + 2) of vertex index 9.
		assertEquals(1, ShadowBufferData.data.get(9 * 8 + 5), 0); // blue at the 10th, last path point
	}

	/**
	 * z must stay 0, since every path here lies in the xy plane.
	 */
	private static void assertPoint(float x, float y, Vector3 v) {
		assertEquals(x, v.x, 0.001f);
		assertEquals(y, v.y, 0.001f);
		assertEquals(0, v.z, 0.001f);
	}
}
