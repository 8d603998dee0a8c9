/*
 * Stand-in for AndEngine GLES2's Font: a typeface at a size. Text is not drawn, so its width is
 * reckoned at an average advance of 0.6 of the size per character.
 */
package org.andengine.opengl.font;

import org.andengine.opengl.texture.ITexture;

public class Font {
	private final FontManager mFontManager;
	private final ITexture mTexture;
	private final float mSize;

	Font(final FontManager pFontManager, final ITexture pTexture, final float pSize) {
		mFontManager = pFontManager;
		mTexture = pTexture;
		mSize = pSize;
	}

	public void load() {
		mTexture.load();
		mFontManager.loadFont(this);
	}

	public float getLineHeight() {
		return mSize;
	}

	public float measureText(final CharSequence pText) {
		return pText.length() * mSize * 0.6f;
	}
}
