/*
 * Stand-in for AndEngine GLES2's TextureRegion: with nothing drawn, it keeps only its size and the
 * image asset it was made from.
 */
package org.andengine.opengl.texture.region;

public class TextureRegion implements ITextureRegion {
	private final float mWidth, mHeight;
	private final String mAssetPath;

	public TextureRegion(final float pWidth, final float pHeight, final String pAssetPath) {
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

	/** The image asset, or null for a region taken from a whole texture. */
	public String getAssetPath() {
		return mAssetPath;
	}
}
