/* Stand-in for AndEngine GLES2's TickerText: text that shows its characters at a given rate. */
package org.andengine.entity.text;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class TickerText extends Text {
	private float mSecondsElapsed;

	public TickerText(final float pX, final float pY, final Font pFont, final CharSequence pText,
			final TickerTextOptions pTickerTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pTickerTextOptions, pVertexBufferObjectManager);
	}

	/** How many characters show so far. */
	public int getCharactersVisible() {
		final float perSecond = ((TickerTextOptions) mTextOptions).mCharactersPerSecond;
		return (int) Math.min(mText.length(), mSecondsElapsed * perSecond);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		mSecondsElapsed += pSecondsElapsed;
		super.onUpdate(pSecondsElapsed);
	}

	public static class TickerTextOptions extends TextOptions {
		final float mCharactersPerSecond;

		public TickerTextOptions(final HorizontalAlign pHorizontalAlign, final float pCharactersPerSecond) {
			super(pHorizontalAlign);
			mCharactersPerSecond = pCharactersPerSecond;
		}
	}
}
