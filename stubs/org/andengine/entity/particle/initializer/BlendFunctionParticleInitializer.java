/* Stand-in for AndEngine GLES2's BlendFunctionParticleInitializer; see BaseParticleInitializer. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class BlendFunctionParticleInitializer<T extends IEntity> extends BaseParticleInitializer<T> {
	public BlendFunctionParticleInitializer(final float... pValues) {
		super(pValues);
	}
}
