/* Stand-in for AndEngine GLES2's ScaleParticleInitializer; see BaseParticleInitializer. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class ScaleParticleInitializer<T extends IEntity> extends BaseParticleInitializer<T> {
	public ScaleParticleInitializer(final float... pValues) {
		super(pValues);
	}
}
