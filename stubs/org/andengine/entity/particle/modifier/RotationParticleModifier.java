/* Stand-in for AndEngine GLES2's RotationParticleModifier; see BaseParticleInitializer. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.initializer.BaseParticleInitializer;

public class RotationParticleModifier<T extends IEntity> extends BaseParticleInitializer<T> implements IParticleModifier<T> {
	public RotationParticleModifier(final float... pValues) {
		super(pValues);
	}
}
