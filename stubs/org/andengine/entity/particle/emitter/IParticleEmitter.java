/* Stand-in for AndEngine GLES2's IParticleEmitter: where particles are born. */
package org.andengine.entity.particle.emitter;

public interface IParticleEmitter {
	float getCenterX();

	float getCenterY();
}
