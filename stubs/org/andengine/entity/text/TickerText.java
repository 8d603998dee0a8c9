/* Stand-in for AndEngine GLES2's TickerText: text that shows its characters at a given rate. */
package org.andengine.entity.text;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class TickerText extends Text {
	public TickerText(final float pX, final float pY, final Font pFont, final CharSequence pText,
			final TickerTextOptions pTickerTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pTickerTextOptions, pVertexBufferObjectManager);
	}

	/** Text is not drawn, so the rate at which it shows is not kept. */
	public static class TickerTextOptions extends TextOptions {
		public TickerTextOptions(final HorizontalAlign pHorizontalAlign, final float pCharactersPerSecond) {
			super(pHorizontalAlign);
		}
	}
}
