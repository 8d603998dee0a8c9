/* Stand-in for AndEngine GLES2's AlphaParticleInitializer; see BaseParticleInitializer. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class AlphaParticleInitializer<T extends IEntity> extends BaseParticleInitializer<T> {
	public AlphaParticleInitializer(final float... pValues) {
		super(pValues);
	}
}
