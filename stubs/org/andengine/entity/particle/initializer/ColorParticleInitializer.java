/* Stand-in for AndEngine GLES2's ColorParticleInitializer; see BaseParticleInitializer. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

public class ColorParticleInitializer<T extends IEntity> extends BaseParticleInitializer<T> {
	public ColorParticleInitializer(final float... pValues) {
		super(pValues);
	}

	public ColorParticleInitializer(final Color pColor) {
		super(pColor.getRed(), pColor.getGreen(), pColor.getBlue());
	}
}
