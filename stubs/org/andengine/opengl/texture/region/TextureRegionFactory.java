/* Stand-in for AndEngine GLES2's TextureRegionFactory. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/**
 * Unlike AndEngine, the region keeps the texture's size but not the texture itself.
 */
public class TextureRegionFactory {
	public static TextureRegion extractFromTexture(final ITexture pTexture) {
		return new TextureRegion(pTexture.getWidth(), pTexture.getHeight(), null);
	}
}
