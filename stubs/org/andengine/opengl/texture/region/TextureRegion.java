/* Stand-in for AndEngine GLES2's TextureRegion; it also keeps the asset path it was made from. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	protected final ITexture mTexture;
	protected final float mTextureX, mTextureY, mWidth, mHeight;
	private final String mAssetPath;

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pWidth,
			final float pHeight, final String pAssetPath) {
		mTexture = pTexture;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mWidth = pWidth;
		mHeight = pHeight;
		mAssetPath = pAssetPath;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}

	/** The image asset, or null for a region taken from a whole texture. */
	public String getAssetPath() {
		return mAssetPath;
	}
}
