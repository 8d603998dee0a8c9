/* Stand-in for AndEngine GLES2's ColorModifier: red, green and blue from one colour to another. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

public class ColorModifier extends ValueSpanEntityModifier {
	public ColorModifier(final float pDuration, final Color pFromColor, final Color pToColor) {
		super(pDuration, new float[] { pFromColor.getRed(), pFromColor.getGreen(), pFromColor.getBlue() },
				new float[] { pToColor.getRed(), pToColor.getGreen(), pToColor.getBlue() }, null, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float[] pValues) {
		pItem.setColor(pValues[0], pValues[1], pValues[2]);
	}
}
