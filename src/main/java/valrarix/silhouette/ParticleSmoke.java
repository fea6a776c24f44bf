/*
 * Configures dark, half-transparent smoke puffs that spawn from a single point and fade to clear
 * over an 8-unit lifetime; each puff grows from 0.5 to between 2.25 and about 4.1, drifts toward
 * -x and +z while speeding up, and turns up to 180 degrees either way.
 */
package valrarix.silhouette;

import valrarix._engine30.GlobalRand;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.RenderManager;

public class ParticleSmoke extends ParticleSystem
{
	public ParticleSmoke()
	{
		meshName = "smoke_mesh";
		texName = "smoke";
		spawnRate = 0.3f;
		spawnRateVariance = 0.f;
		startColor.set( 0, 0, 0, 0.5f );
		destColor.set( 0, 0, 0, 0 );
		spawnRangeX = 0.0f;
		spawnRangeY = 0.0f;
		spawnRangeZ = 0.0f;
	}
	
	@Override
	public void particleSetup( ParticleSystem.Particle p ){
		super.particleSetup(p);
		
		p.lifetime = 8;
		float scale = GlobalRand.floatRange( 1.50f, 2.75f );
		p.startScale.set( 0.5f );
		p.destScale.set( scale * 1.5f );
		float xVel = GlobalRand.floatRange( -0.15f, -0.45f );
		float yVel = 0;
		float zVel = GlobalRand.floatRange( 0.15f, 0.45f );
		p.startVelocity.set( xVel, yVel, zVel );
		// The end velocity is 1.5 times the start in x and twice it in z, while y stays 0.
		p.destVelocity.set( xVel * 1.5f, yVel * 0.25f, zVel * 2.0f );
		p.startAngle = 0;
		p.destAngle = GlobalRand.floatRange( -180, 180.0f );
	}
	
	@Override
	public void renderStart( RenderManager rm )
	{
		
	}
	
	@Override
	public void renderEnd( RenderManager rm )
	{
		
	}
}
