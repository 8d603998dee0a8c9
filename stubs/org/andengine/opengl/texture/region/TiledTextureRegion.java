/* Stand-in for AndEngine GLES2's TiledTextureRegion: equal tiles; its size is one tile's. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends TextureRegion {
	private final int mTileCount;

	public TiledTextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY,
			final float pTileWidth, final float pTileHeight, final int pTileCount, final String pAssetPath) {
		super(pTexture, pTextureX, pTextureY, pTileWidth, pTileHeight, pAssetPath);
		mTileCount = pTileCount;
	}

	public int getTileCount() {
		return mTileCount;
	}
}
