/* Stand-in for AndEngine GLES2's BitmapTextureAtlas: a fixed-size texture that images are placed on. */
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas extends Texture {
	private final int mWidth, mHeight;

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
			final TextureOptions pTextureOptions) {
		super(pTextureManager, pTextureOptions);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	/** As in the engine, an image placed past the atlas bounds is refused. */
	void checkPosition(final String pAssetPath, final int pX, final int pY, final int pWidth, final int pHeight) {
		if (pX < 0 || pY < 0 || pX + pWidth > mWidth || pY + pHeight > mHeight) {
			throw new IllegalArgumentException("Supplied '" + pAssetPath + "' (" + pWidth + "x" + pHeight
					+ ") must not exceed bounds of Texture (" + mWidth + "x" + mHeight + ").");
		}
	}
}
