/* Stand-in for AndEngine GLES2's Texture: a size and a loaded flag kept by the TextureManager. */
package org.andengine.opengl.texture;

public abstract class Texture implements ITexture {
	protected final TextureManager mTextureManager;
	protected final TextureOptions mTextureOptions;

	public Texture(final TextureManager pTextureManager, final TextureOptions pTextureOptions) {
		mTextureManager = pTextureManager;
		mTextureOptions = pTextureOptions;
	}

	@Override
	public void load() {
		mTextureManager.loadTexture(this);
	}

	@Override
	public void unload() {
		mTextureManager.unloadTexture(this);
	}
}
