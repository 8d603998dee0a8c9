/* Stand-in for AndEngine GLES2's CircleOutlineParticleEmitter: a circle's outline around a centre. */
package org.andengine.entity.particle.emitter;

public class CircleOutlineParticleEmitter extends PointParticleEmitter {
	public CircleOutlineParticleEmitter(final float pCenterX, final float pCenterY, final float pRadius) {
		super(pCenterX, pCenterY);
	}
}
