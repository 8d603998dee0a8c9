/* Stand-in for AndEngine GLES2's VelocityParticleInitializer; see BaseParticleInitializer. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class VelocityParticleInitializer<T extends IEntity> extends BaseParticleInitializer<T> {
	public VelocityParticleInitializer(final float... pValues) {
		super(pValues);
	}
}
