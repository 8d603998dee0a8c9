/*
 * Stand-in for the particle initializers and modifiers of AndEngine GLES2. Particles are not
 * simulated, so each one only keeps the numbers it was made with.
 */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public abstract class BaseParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	protected final float[] mValues;

	protected BaseParticleInitializer(final float... pValues) {
		mValues = pValues;
	}
}
