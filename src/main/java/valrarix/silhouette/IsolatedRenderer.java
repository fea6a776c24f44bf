/*
 * Renders a live wallpaper scene and draws its layers back to front on every frame: a scrolling
 * sky backdrop, an optional additive sun, a multiplied cloud overlay, one chosen silhouette
 * (trees, windmills, old windmills or a smoking city), then a terrain and grass foreground. Every
 * preference in "WallpaperPrefs" is re-read on any change and stored in flags and multipliers that
 * the draw methods read. A time-of-day object, refreshed on timers from the last GPS reading and
 * the clock, picks two sky textures and a blend weight, which updateRenderBuffers bakes into an
 * offscreen buffer for the cycling backdrop. onContextChanged must run before the first frame,
 * because it creates the shaders, animation players and sky buffer that the draw methods
 * dereference.
 */
package valrarix.silhouette;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;

import valrarix._engine30.AnimPlayer;
import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.FrameBuffer;
import valrarix._engine30.GL20;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.GlobalTime;
import valrarix._engine30.Mesh;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;
import valrarix.skymanager.TimeOfDay;

import java.util.Calendar;

public class IsolatedRenderer extends BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Both intervals are in the unit of GlobalTime.sTimeDelta, which updateCalendar adds up each
	 * frame.
	 */
	private static final float POSITION_UPDATE_INTERVAL = 300;
	private static final float CALENDAR_UPDATE_INTERVAL = 600;

	/**
	 * Starting each counter at its full interval makes the first updateCalendar call fire both the
	 * position and the calendar update at once.
	 */
	private float lastPositionUpdate		= POSITION_UPDATE_INTERVAL;
	private float lastCalendarUpdate		= CALENDAR_UPDATE_INTERVAL;
	
	final static float BACKGROUND_DISTANCE = 10;
	/**
	 * updateCamera maps the wallpaper offset 0..1 onto camera x from -10 to +10.
	 */
	final static float CAMERA_X_RANGE = 10;
	/**
	 * The camera sits at y = -10 and looks toward y = 10 with z as up, so y is depth in this
	 * scene.
	 */
	final static float CAMERA_Y_POSITION = -10;
	
	private final GlobalTime	time				= new GlobalTime();	
	private float timeDeltaS;
	
	boolean reloadAssets = false;
	
	private final Camera cameraPersp = new Camera(Camera.PERSPECTIVE);
	/**
	 * Identity camera used only while baking the sky buffer, so the full-screen blend plane fills
	 * the render target.
	 */
	private Camera _cameraRTT = new Camera(Camera.RENDER_TO_TEXTURE);
	
	/**
	 * Set by onOffsetsChanged; 0.5 centres the camera (x = 0).
	 */
	private float cameraOffsetDesired = 0.5f;	// input for camera shift left to right
	
	Vector3 cameraPos = new Vector3();
	Vector3 desiredCameraPos = new Vector3();
	
	// Daytime texture variables
	private TimeOfDay _tod = new TimeOfDay();
	/**
	 * Stays null until onContextChanged, so drawBG in cycle mode and updateRenderBuffers depend on
	 * a context existing.
	 */
	private FrameBuffer _bufferSky = null;
	/**
	 * Set by the calendar timer, by every frame in fast-day mode, and by a new context; cleared
	 * once the buffer is rebaked.
	 */
	private boolean _buffersNeedUpdate = true;
	
	/**
	 * TimeOfDay main and blend indices select from these four slots, so those indices must stay
	 * within 0..3.
	 */
	final static String[] todNamesDefault = { "clouds_blue", "clouds_pink", "clouds_gradiant", "clouds_orange" };
	
	// Preferences		
	String[] pref_todNames = new String[] { todNamesDefault[0], todNamesDefault[1], todNamesDefault[2], todNamesDefault[3] };
	
	float pref_speedMult = 1.0f;
	float pref_cameraSpeed = 1.0f;
	String pref_textureName = "clouds_red";
	boolean pref_cycleByTime = false;
	boolean pref_anim = true;
	boolean pref_moveRight = false;
	boolean pref_sunHalo = true;
	boolean pref_alternateComposition = false;
	boolean pref_superFastDay = false;
	/**
	 * The other four flags are derived from this string, and after a recognised value exactly one
	 * of them is true.
	 */
	String pref_silhouette = "trees";				// String preference
	boolean pref_trees = false;						// Render trees
	boolean pref_old_windmills = false;				// Render old windmills
	boolean pref_windmills = false;					// Render windmills
	boolean pref_city = false;				// Render city
	
	// Trees
	AnimPlayer treesAnim;
	Mesh treesAnimMesh;
	/**
	 * After each tree animation the next one waits MIN plus a random fraction of RANGE, between 3
	 * and 10.
	 */
	private static float TREE_ANIMATE_DELAY_MIN = 3.0f;
	private static float TREE_ANIMATE_DELAY_RANGE = 7.0f;
	float treesAnimateDelay = 5.0f;
	
	// windmills
	AnimPlayer windmillAnim, oldWindmillAnim;
	Mesh windmillAnimMesh, oldWindmillAnimMesh;
	
	// city
	private ParticleSmoke particleSmoke = new ParticleSmoke();
	private ParticleSmoke particleSmoke2 = new ParticleSmoke();
	private ParticleSmoke particleSmoke3 = new ParticleSmoke();
	
	
	/**
	 * Constructor
	 */
	public IsolatedRenderer(Context c)
	{
		super(c);
		
		SharedPreferences prefs = c.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		// The matching unregister is in onDestroy, and it must use the same preference file name.
		prefs.registerOnSharedPreferenceChangeListener(this);
		// The handler ignores the key, so passing an empty key here loads every preference at
		// construction.
		onSharedPreferenceChanged(prefs, "");
		
		setDefaultCameraPosition();
	}
	
	
	//==============================================================================================
	// Preferences
	//==============================================================================================
	/**
	 * Load the current preferences file and grab the desired values
	 * For the silhouettes, just grab all their prefs as well, so they are up to date
	 */
	@Override
	public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Every preference is re-read whatever key changed, which keeps all derived flags
		// consistent with the stored values.
		speedMultFromPrefs(prefs);
		sunHaloFromPrefs(prefs);
		cloudDirectionFromPrefs(prefs);
		cameraSpeedFromPrefs(prefs);
		silhouetteFromPrefs(prefs);
		animFromPrefs(prefs);
		altCompositionFromPrefs(prefs);
		
		textureNameFromPrefs(prefs);
		todNamesFromPrefs(prefs);
		
		pref_superFastDay = prefs.getBoolean("pref_fast_tod", false);
		
		// Resetting both counters makes the next frame recompute the sun table and rebake the sky,
		// which picks up new texture names.
		lastPositionUpdate = POSITION_UPDATE_INTERVAL;
		lastCalendarUpdate = CALENDAR_UPDATE_INTERVAL;
	}

	/**
	 * Which silhouette to draw
	 */
	private void silhouetteFromPrefs( SharedPreferences prefs )
	{
		pref_silhouette = prefs.getString( "pref_silhouette", "trees" );
		
		// An unrecognised value leaves all four flags as they were; at first they are all false,
		// so nothing would be drawn.
		if ( pref_silhouette.contentEquals( "trees" ) )
		{
			pref_trees = true;
			pref_old_windmills = false;
			pref_windmills = false;
			pref_city = false;
		}
		else if ( pref_silhouette.contentEquals( "old_windmills" ) )
		{
			pref_old_windmills = true;
			pref_windmills = false;
			pref_trees = false;
			pref_city = false;
		}
		else if ( pref_silhouette.contentEquals( "windmills" ) )
		{
			pref_windmills = true;
			pref_old_windmills = false;
			pref_trees = false;
			pref_city = false;
		}
		else if ( pref_silhouette.contentEquals( "city" ) )
		{
			pref_city = true;
			pref_old_windmills = false;
			pref_windmills = false;
			pref_trees = false;
		}
	}
	
	/**
	 * Cloud move speed option
	 */
	public void speedMultFromPrefs( SharedPreferences prefs )
	{
		String	svalue	= prefs.getString( "pref_speedmult", "1" );
		float value = Float.parseFloat( svalue );
		// Maps the stored choice linearly, e.g. "0" gives 0.33, "1" gives 0.66 and "2" gives 0.99;
		// a non-numeric string makes parseFloat throw.
		pref_speedMult = 0.33f + value * 0.33f;
	}
	
	/**
	 * Silhouette sun option
	 */
	public void sunHaloFromPrefs( SharedPreferences prefs )
	{
		String svalue = prefs.getString( "pref_sunhalo", "1" );
		int value = Integer.parseInt( svalue );
		// Any integer other than 1 turns the halo off; a non-integer string makes parseInt throw.
		if ( value == 1 )
		{
			pref_sunHalo = true;
		}
		else
		{
			pref_sunHalo = false;
		}
	}
	
	/**
	 * Cloud move right or left
	 */
	public void cloudDirectionFromPrefs( SharedPreferences prefs )
	{
		String svalue = prefs.getString( "pref_clouddirection", "0" );
		int value = Integer.parseInt( svalue );
		// Only 1 means rightward, and drawBG and drawClouds then negate their horizontal scroll.
		if ( value == 1 )
		{
			pref_moveRight = true;
		}
		else
		{
			pref_moveRight = false;
		}
	}
	
	/**
	 * Camera move speed option
	 */
	public void cameraSpeedFromPrefs( SharedPreferences prefs )
	{
		String	svalue	= prefs.getString( "pref_cameraspeed", "2");
		float value = Float.parseFloat( svalue );
		// The default "2" gives a multiplier of 1.0, and updateCamera scales its catch-up speed by
		// it.
		pref_cameraSpeed = 0.5f * value;
	}
	
	public void animFromPrefs( SharedPreferences prefs )
	{
		pref_anim = prefs.getBoolean( "pref_anim", true );
	}
	
	public void altCompositionFromPrefs( SharedPreferences prefs )
	{
		pref_alternateComposition = prefs.getBoolean( "pref_altcomp", false );
	}
	
	public void textureNameFromPrefs( SharedPreferences prefs )
	{
		pref_textureName = prefs.getString( "pref_cloudcolor", "clouds_red" );
	
		// "cycle" makes drawBG use the baked time-of-day buffer instead of binding a texture by
		// this name.
		if ( pref_textureName.contentEquals( "cycle" ) )
		{
			pref_cycleByTime = true;
		}
		else
		{
			pref_cycleByTime = false;
		}

		reloadAssets = true;
	}	// textureNameFromPrefs()
	
	public void todNamesFromPrefs( SharedPreferences prefs )
	{
		pref_todNames[0]  = prefs.getString( "pref_tod0", todNamesDefault[0] );
		pref_todNames[1]  = prefs.getString( "pref_tod1", todNamesDefault[1] );
		pref_todNames[2]  = prefs.getString( "pref_tod2", todNamesDefault[2] );
		pref_todNames[3]  = prefs.getString( "pref_tod3", todNamesDefault[3] );
		reloadAssets = true;
	}
	
	
	//==============================================================================================
	// Android Activity lifecycle
	//==============================================================================================
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// After a pause the clock and position may be stale, so both timers are forced to fire on
		// the next frame.
		lastPositionUpdate = POSITION_UPDATE_INTERVAL;
		lastCalendarUpdate = CALENDAR_UPDATE_INTERVAL;
	}
	
	
	//==============================================================================================
	// BaseRenderer functions
	//==============================================================================================
	@Override
	public float getRenderFrequencyMax()
	{
		return 30.f;
	}

	@Override
	public void onTouch(float touchPosX, float touchPosY, int touchType)
	{
	}
	
	// Left to right, increasing 0 to 1
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset)
	{
		// Only the horizontal offset is kept; updateCamera turns it into the target camera x.
		cameraOffsetDesired = xOffset;
	}
	
	/**
	 * called whenever the screen size changes
	 * may be used to reposition other things
	 */
	@Override
	protected void onSizeChanged()
	{
		super.onSizeChanged();
	}

	@Override
	public void onDrawFrame()
	{
		time.updateTime();		
		timeDeltaS = time.sTimeDelta;
		
		updateCalendar(timeDeltaS);
		// Baking the sky switches the render manager to the RTT camera and another framebuffer, so
		// the perspective camera must be set after this call.
		updateRenderBuffers();
		
		updateCamera();
		rm.setCamera(cameraPersp);
		
		// Order matters: the backdrop overwrites, the sun adds, the clouds multiply, and the
		// silhouette and foreground alpha-blend on top.
		drawBG();
		drawSunHalo();
		drawClouds();
		
		drawScene( timeDeltaS );

		drawFG();
	}
	
	public void drawScene( float timeDelta )
	{
		rm.matModelIdentity();		
		GL20.gl.glEnable( GLES20.GL_BLEND );
		GL20.gl.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		
		float scaleVal = 2.25f;
		float xScaleVal = 2.25f;
		
		// Same translate and scale as drawFG, so the silhouette lines up with the terrain overlay.
		rm.matModelTranslate( 0, 10, -8 );				
		rm.matModelScale( xScaleVal, scaleVal, scaleVal );
		
		// At most one silhouette is drawn; the first true flag in this order wins.
		if ( pref_trees )
		{
			drawTrees( timeDelta );		
		}
		else if ( pref_windmills )
		{
			drawWindmills( timeDelta );
		}
		else if ( pref_old_windmills )
		{
			drawOldWindmills( timeDelta );
		}
		else if ( pref_city )
		{
			drawCity( timeDelta );
		}

	}
	
	private void drawCity( float timeDelta )
	{
		ShaderProgram prog = rm.shaderManager.getProgram("simple");
		rm.bind(prog);
		prog.setSample(ShaderProgram.SAMPLER0, 0);
		rm.texManager.bindTextureID("city");		
		Mesh m = rm.meshManager.getMeshByName("city_overlay");
		rm.render(m);
		
		// Smoke is advanced only while animation is enabled, so it freezes rather than ages when
		// the option is off; each emitter is updated before it renders.
		if ( pref_anim )
		{
			particleSmoke.update(timeDelta);
			particleSmoke2.update(timeDelta);
			particleSmoke3.update(timeDelta);
			particleSmoke.render(rm, 2.1f, 42, -4.0f);
			particleSmoke2.render(rm, -23.5f, 70, -14.0f);
			particleSmoke3.render(rm, 13.5f, 47, -8.0f);
		}
	}

	public void drawOldWindmills( float timeDelta )
	{
		ShaderProgram prog = rm.shaderManager.getProgram("anim");
		rm.bind(prog);
		prog.setSample(ShaderProgram.SAMPLER0, 0);
		rm.texManager.bindTextureID("old_windmill");
		
		// The "anim" shader draws a blend of two keyframes by the player's blend amount; with
		// animation off the "simple" shader draws the mesh without keyframe blending.
		if ( pref_anim )
		{
			oldWindmillAnim.update(timeDelta);
			rm.renderFrameBlend( oldWindmillAnimMesh,
				oldWindmillAnim.getCurrentFrame(),
				oldWindmillAnim.getBlendFrame(),
				oldWindmillAnim.getBlendFrameAmount() );
		}
		else
		{
			prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);
			rm.render(oldWindmillAnimMesh);
		}
	}
	
	public void drawWindmills( float timeDelta )
	{
		ShaderProgram prog = rm.shaderManager.getProgram("anim");
		rm.bind(prog);
		prog.setSample(ShaderProgram.SAMPLER0, 0);
		rm.texManager.bindTextureID("windmill");
		
		if ( pref_anim )
		{
			windmillAnim.update(timeDelta);
			rm.renderFrameBlend( windmillAnimMesh,
				windmillAnim.getCurrentFrame(),
				windmillAnim.getBlendFrame(),
				windmillAnim.getBlendFrameAmount() );
		}
		else
		{
			prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);
			rm.render(windmillAnimMesh);
		}
	}
	
	public void drawTrees( float timeDelta )
	{		
		ShaderProgram prog = rm.shaderManager.getProgram("anim");
		rm.bind(prog);
		prog.setSample(ShaderProgram.SAMPLER0, 0);
		rm.texManager.bindTextureID("trees_overlay");
		
		// While getCount() is above zero the static mesh is drawn and the delay runs down; when it
		// expires a new delay is drawn, e.g. nextFloat 0.5 gives 3 + 3.5 = 6.5, and the player is
		// reset.
		if ( pref_anim && treesAnim.getCount() > 0 )
		{
			treesAnimateDelay -= timeDelta;
						
			if ( treesAnimateDelay <= 0.0f )
			{				
				treesAnimateDelay = TREE_ANIMATE_DELAY_MIN;
				treesAnimateDelay += TREE_ANIMATE_DELAY_RANGE * GlobalRand.rand.nextFloat();
				
				// Reset the current count
				treesAnim.reset();
			}
		}
		
		// After the reset this branch plays the animation for as long as getCount() stays below 1.
		if ( pref_anim && treesAnim.getCount() < 1 )
		{
			// Animated part
			treesAnim.update(timeDelta);
			rm.renderFrameBlend( treesAnimMesh,
				treesAnim.getCurrentFrame(),
				treesAnim.getBlendFrame(),
				treesAnim.getBlendFrameAmount() );
		}
		else
		{
			prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);
			rm.render(treesAnimMesh);
		}
	}
	
	/**
	 * Draw backdrop layer
	 */
	public void drawBG()
	{
		float cloudsModelOffsetZ = -12.0f;

		// Scaled cloud speed for painting
		float cloudSpeed = time.sTimeElapsed * pref_speedMult;
		// Elapsed time, not delta, drives the scroll, so the offset is a pure function of time and
		// the speed preference.
		float xCloudSpeed = cloudSpeed;

		if ( pref_moveRight )
		{
			xCloudSpeed = -xCloudSpeed;
		}

		rm.matModelIdentity();
		
		GL20.gl.glEnable( GLES20.GL_BLEND );
		ShaderProgram prog = rm.shaderManager.getProgram("clouds");
		rm.bind(prog);

		if ( !pref_cycleByTime )
		{
			// ONE/ZERO overwrites the framebuffer, which makes the backdrop the opaque base layer.
			GL20.gl.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ZERO );
	
			prog.setSample(ShaderProgram.SAMPLER0, 0);
	
			// Cloud texture
			rm.texManager.bindTextureID(pref_textureName);
			
			// Offset cloud speed with motion
			float offset = 0.005f * xCloudSpeed % 1.0f;
			
			// Cloud uv offset
			prog.setUniform(ShaderProgram.UV_OFFSET, offset, 0.0f, 0.0f);
			
			// Move the sky mesh up and back
			rm.matModelTranslate(0.0f, 25.0f, cloudsModelOffsetZ);
		}
		else
		{
			GL20.gl.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
	
			prog.setSample(ShaderProgram.SAMPLER0, 0);
			// The baked time-of-day texture replaces the named cloud texture in cycle mode.
			_bufferSky.bindColorTexture();
			
			// Offset cloud speed with motion
			float offset = 0.005f * xCloudSpeed % 1.0f;
			
			// Cloud uv offset
			prog.setUniform(ShaderProgram.UV_OFFSET, offset, 0.0f, 0.0f);
			
			// Move the sky mesh up and back
			rm.matModelTranslate(0.0f, 25.0f, cloudsModelOffsetZ);
		}
		
		Mesh m = rm.meshManager.getMeshByName("model_sky_bend");
		rm.render(m);		
	}
	
	
	/**
	 * Draw foreground layer
	 */
	public void drawFG()
	{
		rm.matModelIdentity();		
		GL20.gl.glEnable( GLES20.GL_BLEND );
		GL20.gl.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		
		float scaleVal = 2.25f;
		float xScaleVal = 2.25f;

		ShaderProgram prog = rm.shaderManager.getProgram("simple");
		rm.bind(prog);
		prog.setSample(ShaderProgram.SAMPLER0, 0);
		// The terrain uses the trees_overlay texture whatever silhouette is selected.
		rm.texManager.bindTextureID("trees_overlay");
		
		rm.matModelTranslate( 0, 10, -8 );		
		rm.matModelScale( xScaleVal, scaleVal, scaleVal );
		
		Mesh m = rm.meshManager.getMeshByName("trees_overlay_terrain");		
		rm.render(m);
		
		// The city silhouette omits the grass strip.
		if ( !pref_city )
		{
			m = rm.meshManager.getMeshByName("grass_overlay");
			rm.render(m);
		}
	}

	
	/**
	 * Draw cloud layer
	 */
	public void drawClouds()
	{
		rm.matModelIdentity();		
		GL20.gl.glEnable( GLES20.GL_BLEND );
		// DST_COLOR/SRC_COLOR gives 2 × src × dst, so mid-grey cloud texels leave the backdrop
		// unchanged, darker ones darken it and lighter ones brighten it.
		GL20.gl.glBlendFunc( GLES20.GL_DST_COLOR, GLES20.GL_SRC_COLOR );
		
		ShaderProgram prog = rm.shaderManager.getProgram("clouds");
		rm.bind(prog);

		// Scaled cloud speed for painting
		float cloudSpeed = time.sTimeElapsed * pref_speedMult;
		float xCloudSpeed = cloudSpeed;
		
		if ( pref_moveRight )
		{
			xCloudSpeed = -xCloudSpeed;
		}
		
		prog.setSample(ShaderProgram.SAMPLER0, 0);
		rm.texManager.bindTextureID("clouds_overlay");
		
		// Offset cloud speed with motion
		float xOffset = 0.01f * xCloudSpeed % 1.0f;
		// The vertical drift uses the unsigned speed, so it does not reverse with the direction
		// preference; the third uniform slot carries a scale of 2.2 here, where drawBG passes 0.
		float yOffset = 0.025f * cloudSpeed % 1.0f;
		float scale = 2.2f;
		
		// Cloud uv offset
		prog.setUniform(ShaderProgram.UV_OFFSET, xOffset, yOffset, scale);

		Mesh m = rm.meshManager.getMeshByName("model_sky_clouds");
		rm.render(m);		
	}
	
	/**
	 * Draw sun
	 */
	public void drawSunHalo()
	{
		float scaleVal = 2.25f;
		float xScaleVal = 2.25f;
		
		if ( pref_sunHalo )
		{
			rm.matModelIdentity();		
			GL20.gl.glEnable( GLES20.GL_BLEND );
			// ONE/ONE adds the halo onto the sky, so it can only brighten what is under it.
			GL20.gl.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE );
	
			ShaderProgram prog = rm.shaderManager.getProgram("simple");
			rm.bind(prog);
			prog.setSample(ShaderProgram.SAMPLER0, 0);
			rm.texManager.bindTextureID("trees_overlay");
			
			rm.matModelTranslate( -15.5f, 70, -24.0f );		
			rm.matModelScale( xScaleVal * 12.5f, scaleVal * 12.5f, scaleVal * 12.5f );
	
			// The rotation angle grows with elapsed time, so the halo spins steadily about the y
			// axis.
			rm.matModelRotate( time.sTimeElapsed * -6.5f, 0, 1, 0 );
			Mesh m = rm.meshManager.getMeshByName("model_sun");
			rm.render(m);
		}
	}

	
	//==============================================================================================
	// Daytime textures and calendar
	//==============================================================================================	
	/**
	 * Render blended textures together
	 */
	private void renderBlendedToTexture( String texName1, String texName2, float amount )
	{
		// Overwrites the render target so that no earlier content bleeds into the baked sky.
		GL20.gl.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ZERO );
		
		Mesh m = rm.meshManager.getMeshByName("plane_rendertarget");
		ShaderProgram sp = rm.shaderManager.getProgram("blend_no_alpha");
		rm.bind(sp);
		// Binds texName2 on unit 1 and texName1 on unit 0. The blend amount uniform carries the
		// weight between them.
		sp.setSample(ShaderProgram.SAMPLER1, 1);
		rm.texManager.bindTextureID(texName2);
		sp.setSample(ShaderProgram.SAMPLER0, 0);
		rm.texManager.bindTextureID(texName1);
		sp.setUniform( ShaderProgram.BLEND_AMOUNT, amount );
		rm.render(m);		
	}
	
	
	/**
	 * Render the blended time-of-day sky into the sky frame buffer when it needs an update
	 */
	private void updateRenderBuffers()
	{
		// The blend is redrawn only when flagged, so normally it costs a pass per calendar update,
		// but in fast-day mode it costs one every frame.
		if ( _buffersNeedUpdate )
		{
			// Camera for RTT rendering, must update this manually since render target res may differ
			_cameraRTT.getMatCamera().setIdentity();
			rm.setCamera(_cameraRTT);
	
			// All the other drawing below needs its own model view
			rm.matModelIdentity();
	
			int iMain = _tod.getMainIndex();
			int iBlend = _tod.getBlendIndex();
			float blendAmount = _tod.getBlendAmount();

			// Clears the colour of the sky buffer before drawing into it.
			rm.bindFrameBuffer( _bufferSky, GLES20.GL_COLOR_BUFFER_BIT, true );
			// TimeOfDay indices pick the user's texture names, so the baked sky follows the
			// texture preferences.
			renderBlendedToTexture( pref_todNames[iMain], pref_todNames[iBlend], blendAmount );
			
			// Binding null returns rendering to the default framebuffer before the main scene is
			// drawn.
			rm.bindFrameBuffer( null, 0, true );

			_buffersNeedUpdate = false;
		}
	}	
	
	private void updateCalendar( float timeDelta )
	{
		lastPositionUpdate += timeDelta;
		lastCalendarUpdate += timeDelta;
		
		if ( lastPositionUpdate >= POSITION_UPDATE_INTERVAL )
		{
			lastPositionUpdate = 0;
			
			// The first two entries of the last known GPS reading feed the time-of-day table.
			double gps[] = Utility.getLastGPS(context);
			_tod.calculateTimeTable( (float)gps[0], (float)gps[1] );
		}							
		
		if(pref_superFastDay)
		{
			// One simulated minute every 50 ms
			int currentMinutes = (int)(time.msTimeElapsed/50) % 1440;
			
			_tod.update(currentMinutes, true);
			_buffersNeedUpdate = true;
		}		
		else if( lastCalendarUpdate >= CALENDAR_UPDATE_INTERVAL )
		{
			lastCalendarUpdate = 0;
			
			Calendar calendarInstance = Calendar.getInstance();
			// Minutes since midnight, e.g. 14:30 gives 14 × 60 + 30 = 870.
			int currentMinutes = calendarInstance.get(Calendar.HOUR_OF_DAY)*60;
			currentMinutes += calendarInstance.get(Calendar.MINUTE);
			
			_tod.update(currentMinutes, true);
			_buffersNeedUpdate = true;
		}
	}
	
	//==============================================================================================
	// GL context
	//==============================================================================================
	/**
	 * This is called when the GL context changes, do any initialization of shaders and buffers here        
	 */
	@Override
	public void onContextChanged()
	{		
		super.onContextChanged();
		
		GL20.gl.glClearColor( 1.0f, 0.0f, 0.0f, 1.0f );
		
		// The draw methods look up these program names, so all of them must exist before the first
		// frame.
		rm.shaderManager.createProgram("simple", "simple_vs", "simple_ps");		
		rm.shaderManager.createProgram("clouds", "clouds_vs", "simple_ps");
		rm.shaderManager.createProgram("anim", "animblended_vs", "simple_ps");
		rm.shaderManager.createProgram("blend_no_alpha", "simple_vs", "blend_no_alpha_ps");
		rm.shaderManager.createProgram("p_basic", "particle_basic_vs", "particle_basic_ps");
		
		// Animated silhouette meshes
		treesAnimMesh = rm.meshManager.getMeshByName("trees_overlay");
		treesAnim = new AnimPlayer( 0, 19, 4.5f, false );
		
		windmillAnimMesh = rm.meshManager.getMeshByName("windmill_overlay");
		windmillAnim = new AnimPlayer( 0, 19, 7.0f, true );

		oldWindmillAnimMesh = rm.meshManager.getMeshByName("old_windmill_overlay");
		oldWindmillAnim = new AnimPlayer( 0, 19, 10.0f, true );
		
		// Linear filtering and REPEAT wrapping let drawBG's UV offset scroll the baked sky across
		// its edges without a seam.
		_bufferSky = new FrameBuffer(512, 256, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);
		_bufferSky.setColorTextureParams( GLES20.GL_LINEAR, GLES20.GL_REPEAT );
		// A fresh buffer has no content, so it must be baked before drawBG samples it in cycle
		// mode.
		_buffersNeedUpdate = true;
		
		// Load needed meshes, textures
		precacheAssets();
		
		reloadAssets = true;
	}
	
	/**
	 * Load any assets that should be loaded immediately so there is not stutter immediately
	 */
	public void precacheAssets()
	{
		rm.meshManager.createMeshFromFile("model_sky_bend");		// preload the standard sky mesh
		rm.texManager.loadTextureFromPath("trees_overlay");			// trees/grass overlay
		rm.texManager.loadTextureFromPath("windmill", false, true);			// windmills
		rm.texManager.loadTextureFromPath("city", false, true);	// city
		
		// Only the default time-of-day textures are preloaded; other names chosen in preferences
		// are not loaded here.
		for ( int i = 0; i < todNamesDefault.length; i++ )
		{
			rm.texManager.loadTextureFromPath(todNamesDefault[i]);
		}
	}	
	
	
	//==============================================================================================
	// Camera
	//==============================================================================================
	/**
	 * Start the camera at the default height
	 */
	private void setDefaultCameraPosition()
	{
		cameraPos.set( 0, CAMERA_Y_POSITION, 0 );
		desiredCameraPos.set( 0, CAMERA_Y_POSITION, 0 );
	}
	
	/**
	 * Move the camera toward the position chosen by the wallpaper offset and set up the lens
	 */
	private void updateCamera()
	{
		// Desired position based on device position
		float xpos = 2.0f * CAMERA_X_RANGE * cameraOffsetDesired;
		xpos -= CAMERA_X_RANGE;

		// The camera closes a fraction dt of the gap each frame, e.g. a delta of 0.033 at speed 1
		// gives 0.1155, about 11.5 %.
		float dt = timeDeltaS * ( 3.5f * pref_cameraSpeed ); // some constant to vary speed
		
		// Move a fraction of the way toward the desired position
		float x1 = cameraPos.x + ( desiredCameraPos.x - cameraPos.x) * dt;
		float z1 = cameraPos.z + ( desiredCameraPos.z - cameraPos.z) * dt;

		// Write back to "current" position
		cameraPos.x = x1;
		cameraPos.z = z1;
		
		// The target is written after the move, so a new offset takes effect one frame later.
		desiredCameraPos.x = xpos;
				
		float aspectRatio = surfaceAspectRatio();
		
		float angleOfView = 73.0f;
		
		// Landscape halves the sideways travel, narrows the view to 50 and extends the far plane
		// to 1000; portrait uses 73, or 50 with the alternate composition, and a far plane of 400.
		if ( isLandscape() )
		{
			float xOffset = cameraPos.x * 0.5f;
			// The look target shares the camera's x, so the view always points straight along +y
			// with z up.
			cameraPersp.setPositionAndLook( xOffset, cameraPos.y, cameraPos.z, xOffset, 10, 0, 0, 0, 1);
			
			angleOfView = 50.0f;
			cameraPersp.setLensPerspective( angleOfView, 8, 1000 );
		}
		else
		{
			cameraPersp.setPositionAndLook( cameraPos.x, cameraPos.y, cameraPos.z, cameraPos.x, 10, 0, 0, 0, 1);
			
			if ( pref_alternateComposition )
			{
				angleOfView = 50.f;
			}
			cameraPersp.setLensPerspective( angleOfView, 8, 400 );
		}
		cameraPersp.setAspectRatio(aspectRatio);
	}	
}
