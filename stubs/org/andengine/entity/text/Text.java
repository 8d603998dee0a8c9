/* Stand-in for AndEngine GLES2's Text: its size follows the text as measured in its font. */
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends RectangularShape {
	protected final Font mFont;
	protected CharSequence mText;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText,
			final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0, pVertexBufferObjectManager);
		mFont = pFont;
		setText(pText);
		setRotationCenter(mWidth * 0.5f, mHeight * 0.5f);
		setScaleCenter(mWidth * 0.5f, mHeight * 0.5f);
	}

	public CharSequence getText() {
		return mText;
	}

	/**
	 * Any length passes here, whereas AndEngine's Text throws when new text outgrows the character
	 * count it was created with.
	 */
	public void setText(final CharSequence pText) {
		mText = pText;
		float width = 0;
		final String[] lines = pText.toString().split("\n", -1);
		for (final String line : lines) {
			width = Math.max(width, mFont.measureText(line));
		}
		setSize(width, lines.length * mFont.getLineHeight());
	}
}
