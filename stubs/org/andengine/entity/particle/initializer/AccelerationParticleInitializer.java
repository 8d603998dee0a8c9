/* Stand-in for AndEngine GLES2's AccelerationParticleInitializer; see BaseParticleInitializer. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class AccelerationParticleInitializer<T extends IEntity> extends BaseParticleInitializer<T> {
	public AccelerationParticleInitializer(final float... pValues) {
		super(pValues);
	}
}
