package valrarix._engine30;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Shaders, textures and meshes of one GL context, the model matrix, and the drawing of meshes with the bound
 * program and camera.
 */
public class RenderManager {
	public ShaderManager shaderManager;
	public TextureManager texManager;
	public MeshManager meshManager;
	
	int surfaceWidth, surfaceHeight;
	private Camera camera = new Camera(Camera.RENDER_TO_TEXTURE);
	private ShaderProgram program;
	private final float[] matModel = new float[16];
	private final float[] matViewProjection = new float[16];
	private final float[] matModelViewProjection = new float[16];
	
	public RenderManager(Context context) {
		shaderManager = new ShaderManager(context);
		texManager = new TextureManager(context);
		meshManager = new MeshManager(context);
		matModelIdentity();
	}
	
	/**
	 * Programs and textures of a lost context are gone; meshes stay, as they live in client memory.
	 */
	void onContextChanged() {
		shaderManager.clear();
		texManager.clear();
	}
	
	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
	public void matModelIdentity() {
		Matrix.setIdentityM(matModel, 0);
	}
	
	public void matModelTranslate(float x, float y, float z) {
		Matrix.translateM(matModel, 0, x, y, z);
	}
	
	public void matModelScale(float x, float y, float z) {
		Matrix.scaleM(matModel, 0, x, y, z);
	}
	
	public void matModelRotate(float angle, float x, float y, float z) {
		Matrix.rotateM(matModel, 0, angle, x, y, z);
	}
	
	public void bind(ShaderProgram program) {
		this.program = program;
		GLES20.glUseProgram(program.programID);
	}
	
	/**
	 * Hands camera times model matrix to the bound program.
	 */
	public void bindTransforms() {
		camera.getViewProjection(matViewProjection);
		Matrix.multiplyMM(matModelViewProjection, 0, matViewProjection, 0, matModel, 0);
		program.setUniformMatrix(ShaderProgram.MVP, matModelViewProjection);
	}
	
	public void render(Mesh mesh) {
		draw(mesh, 0);
	}
	
	/**
	 * Draws frame, moved toward blendFrame by amount (0..1) in the vertex shader.
	 */
	public void renderFrameBlend(Mesh mesh, int frame, int blendFrame, float amount) {
		program.setAttribute(ShaderProgram.POSITION_BLEND, mesh.frames[blendFrame]);
		program.setUniform(ShaderProgram.BLEND_AMOUNT, amount);
		draw(mesh, frame);
	}
	
	/**
	 * Draws into frameBuffer, or the screen for null, after clearing clearMask (0 clears nothing); setViewport
	 * fits the viewport to it.
	 */
	public void bindFrameBuffer(FrameBuffer frameBuffer, int clearMask, boolean setViewport) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer == null ? 0 : frameBuffer.frameBufferID);
		if (setViewport) {
			if (frameBuffer == null)
				GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
			else
				GLES20.glViewport(0, 0, frameBuffer.width, frameBuffer.height);
		}
		if (clearMask != 0)
			GLES20.glClear(clearMask);
	}
	
	private void draw(Mesh mesh, int frame) {
		bindTransforms();
		program.setAttribute(ShaderProgram.POSITION, mesh.frames[frame]);
		program.setAttribute(ShaderProgram.TEXCOORD, mesh.texCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mesh.vertexCount);
	}
}
