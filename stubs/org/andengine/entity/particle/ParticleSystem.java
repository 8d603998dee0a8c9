/*
 * Stand-in for AndEngine GLES2's ParticleSystem: an entity at its emitter's centre that holds its
 * initializers and modifiers. No particles are simulated or drawn.
 */
package org.andengine.entity.particle;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;

public class ParticleSystem<T extends IEntity> extends Entity {
	private final List<IParticleInitializer<T>> mParticleInitializers = new ArrayList<IParticleInitializer<T>>();
	private final List<IParticleModifier<T>> mParticleModifiers = new ArrayList<IParticleModifier<T>>();

	/**
	 * Drops factory, rates and maximum; AndEngine spawns particles from the factory at a rate
	 * between the bounds, up to the maximum.
	 */
	public ParticleSystem(final IEntityFactory<T> pEntityFactory, final IParticleEmitter pParticleEmitter,
			final float pRateMinimum, final float pRateMaximum, final int pParticlesMaximum) {
		super(pParticleEmitter.getCenterX(), pParticleEmitter.getCenterY());
	}

	public void addParticleInitializer(final IParticleInitializer<T> pParticleInitializer) {
		mParticleInitializers.add(pParticleInitializer);
	}

	public void addParticleModifier(final IParticleModifier<T> pParticleModifier) {
		mParticleModifiers.add(pParticleModifier);
	}
}
