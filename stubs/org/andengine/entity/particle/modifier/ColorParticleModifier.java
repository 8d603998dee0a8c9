/* Stand-in for AndEngine GLES2's ColorParticleModifier; see BaseParticleInitializer. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.initializer.BaseParticleInitializer;

public class ColorParticleModifier<T extends IEntity> extends BaseParticleInitializer<T> implements IParticleModifier<T> {
	public ColorParticleModifier(final float... pValues) {
		super(pValues);
	}
}
