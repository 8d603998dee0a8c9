/* Stand-in for AndEngine GLES2's AlphaModifier. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Built on the array-based span class here, not the engine's single-value base class.
 */
public class AlphaModifier extends ValueSpanEntityModifier {
	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		super(pDuration, new float[] { pFromAlpha }, new float[] { pToAlpha }, null, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float[] pValues) {
		pItem.setAlpha(pValues[0]);
	}
}
