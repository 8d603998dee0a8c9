/* Stand-in for AndEngine GLES2's ScaleParticleModifier; see BaseParticleInitializer. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.initializer.BaseParticleInitializer;

public class ScaleParticleModifier<T extends IEntity> extends BaseParticleInitializer<T> implements IParticleModifier<T> {
	public ScaleParticleModifier(final float... pValues) {
		super(pValues);
	}
}
