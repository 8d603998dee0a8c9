/* Stand-in for AndEngine GLES2's MoveModifier. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Built on the array-based span class here rather than the engine's two-value span class.
 */
public class MoveModifier extends ValueSpanEntityModifier {
	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
		this(pDuration, pFromX, pToX, pFromY, pToY, null, null);
	}

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY,
			final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, new float[] { pFromX, pFromY }, new float[] { pToX, pToY }, pEntityModifierListener,
				pEaseFunction);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float[] pValues) {
		pItem.setPosition(pValues[0], pValues[1]);
	}
}
