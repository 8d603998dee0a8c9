/* Stand-in for AndEngine GLES2's TextOptions. */
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
	/** Text is not drawn, so its alignment is not kept. */
	public TextOptions(final HorizontalAlign pHorizontalAlign) {
	}
}
