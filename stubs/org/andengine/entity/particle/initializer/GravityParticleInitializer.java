/* Stand-in for AndEngine GLES2's GravityParticleInitializer: an acceleration range, kept as numbers. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class GravityParticleInitializer<T extends IEntity> extends BaseParticleInitializer<T> {
	/**
	 * Starts with zero acceleration on both axes, whereas AndEngine's GravityParticleInitializer
	 * starts Y at SensorManager.GRAVITY_EARTH.
	 */
	public GravityParticleInitializer() {
		super(0, 0, 0, 0);
	}

	public void setAccelerationX(final float pMinAccelerationX, final float pMaxAccelerationX) {
		mValues[0] = pMinAccelerationX;
		mValues[1] = pMaxAccelerationX;
	}

	public void setAccelerationY(final float pAccelerationY) {
		mValues[2] = pAccelerationY;
		mValues[3] = pAccelerationY;
	}
}
