/* Stand-in for AndEngine GLES2's IParticleInitializer: sets up each particle as it is born. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public interface IParticleInitializer<T extends IEntity> {
}
