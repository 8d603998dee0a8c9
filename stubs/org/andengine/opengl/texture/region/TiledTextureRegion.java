/* Stand-in for AndEngine GLES2's TiledTextureRegion: equal tiles; its size is one tile's. */
package org.andengine.opengl.texture.region;

public class TiledTextureRegion extends TextureRegion {
	private final int mTileCount;

	public TiledTextureRegion(final float pTileWidth, final float pTileHeight, final int pTileCount,
			final String pAssetPath) {
		super(pTileWidth, pTileHeight, pAssetPath);
		mTileCount = pTileCount;
	}

	public int getTileCount() {
		return mTileCount;
	}
}
