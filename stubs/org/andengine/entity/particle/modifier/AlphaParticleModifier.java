/* Stand-in for AndEngine GLES2's AlphaParticleModifier; see BaseParticleInitializer. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.initializer.BaseParticleInitializer;

public class AlphaParticleModifier<T extends IEntity> extends BaseParticleInitializer<T> implements IParticleModifier<T> {
	public AlphaParticleModifier(final float... pValues) {
		super(pValues);
	}
}
