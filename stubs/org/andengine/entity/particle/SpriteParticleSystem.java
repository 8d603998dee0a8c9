/* Stand-in for AndEngine GLES2's SpriteParticleSystem: a particle system of sprites of one region. */
package org.andengine.entity.particle;

import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpriteParticleSystem extends ParticleSystem<Sprite> {
	private final ITextureRegion mTextureRegion;

	public SpriteParticleSystem(final IParticleEmitter pParticleEmitter, final float pRateMinimum,
			final float pRateMaximum, final int pParticlesMaximum, final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		// Drops the buffer manager; AndEngine makes each particle a Sprite of this region.
		super(null, pParticleEmitter, pRateMinimum, pRateMaximum, pParticlesMaximum);
		mTextureRegion = pTextureRegion;
	}

	public ITextureRegion getTextureRegion() {
		return mTextureRegion;
	}
}
