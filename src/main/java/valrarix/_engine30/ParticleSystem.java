package valrarix._engine30;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Spawns spawnRate (plus or minus spawnRateVariance) particles a second within the spawn ranges around the
 * emitter. Each particle moves, scales, turns and fades from its start values to its dest values over its
 * lifetime, and is then dropped.
 */
public class ParticleSystem {
	public String meshName;
	public String texName;
	public float spawnRate = 1;
	public float spawnRateVariance = 0;
	public final Vector4 startColor = new Vector4(1, 1, 1, 1);
	public final Vector4 destColor = new Vector4(1, 1, 1, 1);
	public float spawnRangeX, spawnRangeY, spawnRangeZ;
	
	final ArrayList<Particle> particles = new ArrayList<Particle>();
	private float spawnDue = 0;
	
	public static class Particle {
		public float lifetime = 1;
		public final Vector3 startScale = new Vector3(1, 1, 1);
		public final Vector3 destScale = new Vector3(1, 1, 1);
		public final Vector3 startVelocity = new Vector3();
		public final Vector3 destVelocity = new Vector3();
		public float startAngle, destAngle;
		
		float age;
		final Vector3 position = new Vector3();
		final Vector3 velocity = new Vector3();
		final Vector3 scale = new Vector3();
		final Vector4 color = new Vector4();
		float angle;
	}
	
	/**
	 * Places a new particle within the spawn ranges; subclasses set its life and motion.
	 */
	public void particleSetup(Particle p) {
		p.position.set(GlobalRand.floatRange(-spawnRangeX, spawnRangeX), GlobalRand.floatRange(-spawnRangeY, spawnRangeY), GlobalRand.floatRange(-spawnRangeZ, spawnRangeZ));
	}
	
	public void renderStart(RenderManager rm) {
	}
	
	public void renderEnd(RenderManager rm) {
	}
	
	public void update(float timeDelta) {
		for (Iterator<Particle> i = particles.iterator(); i.hasNext(); ) {
			Particle p = i.next();
			p.age += timeDelta;
			if (p.age >= p.lifetime) {
				i.remove();
				continue;
			}
			float t = p.age / p.lifetime;
			lerp(p.velocity, p.startVelocity, p.destVelocity, t);
			lerp(p.scale, p.startScale, p.destScale, t);
			Vector4.lerp(p.color, startColor, destColor, t);
			p.angle = p.startAngle + (p.destAngle - p.startAngle) * t;
			p.position.x += p.velocity.x * timeDelta;
			p.position.y += p.velocity.y * timeDelta;
			p.position.z += p.velocity.z * timeDelta;
		}
		
		spawnDue += timeDelta * Math.max(0, spawnRate + GlobalRand.floatRange(-spawnRateVariance, spawnRateVariance));
		for (; spawnDue >= 1; spawnDue--) {
			Particle p = new Particle();
			particleSetup(p);
			p.velocity.set(p.startVelocity);
			p.scale.set(p.startScale);
			p.color.set(startColor);
			p.angle = p.startAngle;
			particles.add(p);
		}
	}
	
	/**
	 * Draws the live particles around the emitter at x, y, z with the "p_basic" program, facing the camera
	 * that looks along +y.
	 */
	public void render(RenderManager rm, float x, float y, float z) {
		renderStart(rm);
		ShaderProgram prog = rm.shaderManager.getProgram("p_basic");
		rm.bind(prog);
		prog.setSample(ShaderProgram.SAMPLER0, 0);
		rm.texManager.bindTextureID(texName);
		Mesh mesh = rm.meshManager.getMeshByName(meshName);
		for (Particle p : particles) {
			rm.matModelIdentity();
			rm.matModelTranslate(x + p.position.x, y + p.position.y, z + p.position.z);
			rm.matModelRotate(p.angle, 0, 1, 0);
			rm.matModelScale(p.scale.x, p.scale.y, p.scale.z);
			prog.setUniform(ShaderProgram.COLOR_UNIFORM, p.color.x, p.color.y, p.color.z, p.color.a);
			rm.render(mesh);
		}
		renderEnd(rm);
	}
	
	private static void lerp(Vector3 dest, Vector3 a, Vector3 b, float t) {
		dest.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
	}
}
