/* Stand-in for AndEngine GLES2's RotationParticleInitializer; see BaseParticleInitializer. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class RotationParticleInitializer<T extends IEntity> extends BaseParticleInitializer<T> {
	public RotationParticleInitializer(final float... pValues) {
		super(pValues);
	}
}
