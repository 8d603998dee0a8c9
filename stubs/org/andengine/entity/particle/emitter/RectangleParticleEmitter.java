/* Stand-in for AndEngine GLES2's RectangleParticleEmitter: a rectangle around a centre. */
package org.andengine.entity.particle.emitter;

public class RectangleParticleEmitter extends PointParticleEmitter {
	public RectangleParticleEmitter(final float pCenterX, final float pCenterY, final float pWidth,
			final float pHeight) {
		super(pCenterX, pCenterY);
	}
}
