/*
 * Stand-in for AndEngine GLES2's BitmapTextureAtlasTextureRegionFactory: regions sized from the
 * image asset's bounds. As in the engine, an image that can't be opened is logged and gives an
 * empty region.
 */
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		if (pAssetBasePath.endsWith("/") || pAssetBasePath.length() == 0) {
			sAssetBasePath = pAssetBasePath;
		} else {
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be length zero.");
		}
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas,
			final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = readSize(pContext, path);
		pBitmapTextureAtlas.checkPosition(path, pTextureX, pTextureY, size[0], size[1]);
		// Here the image is not added to the atlas and the region keeps no link to it, whereas
		// AndEngine adds the image as an atlas source at the given position.
		return new TextureRegion(size[0], size[1], path);
	}

	public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas,
			final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY,
			final int pTileColumns, final int pTileRows) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = readSize(pContext, path);
		pBitmapTextureAtlas.checkPosition(path, pTextureX, pTextureY, size[0], size[1]);
		return new TiledTextureRegion(size[0] / pTileColumns, size[1] / pTileRows, pTileColumns * pTileRows, path);
	}

	static int[] readSize(final Context pContext, final String pPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(pPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			Log.e("AndEngine", "Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pPath, e);
			return new int[] { 0, 0 };
		}
		return new int[] { Math.max(options.outWidth, 0), Math.max(options.outHeight, 0) };
	}
}
