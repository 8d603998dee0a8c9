/* Stand-in for AndEngine GLES2's FontFactory. As in the engine, a missing font asset fails. */
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {
	public static Font createFromAsset(final FontManager pFontManager, final ITexture pTexture,
			final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias,
			final int pColor) {
		Typeface.createFromAsset(pAssetManager, pAssetPath);
		return new Font(pFontManager, pTexture, pSize);
	}
}
