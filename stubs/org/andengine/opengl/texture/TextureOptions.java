/* Stand-in for AndEngine GLES2's TextureOptions: the filter and wrap presets, kept by name. */
package org.andengine.opengl.texture;

/**
 * Keeps only a name here; AndEngine's presets hold GL filter and wrap modes.
 */
public class TextureOptions {
	public static final TextureOptions DEFAULT = new TextureOptions("DEFAULT");
	public static final TextureOptions BILINEAR = new TextureOptions("BILINEAR");
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions("BILINEAR_PREMULTIPLYALPHA");
	public static final TextureOptions REPEATING_BILINEAR_PREMULTIPLYALPHA = new TextureOptions(
			"REPEATING_BILINEAR_PREMULTIPLYALPHA");

	private final String mName;

	private TextureOptions(final String pName) {
		mName = pName;
	}

	@Override
	public String toString() {
		return mName;
	}
}
