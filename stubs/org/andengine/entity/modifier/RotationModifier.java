/* Stand-in for AndEngine GLES2's RotationModifier. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationModifier extends ValueSpanEntityModifier {
	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		super(pDuration, new float[] { pFromRotation }, new float[] { pToRotation }, null, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float[] pValues) {
		pItem.setRotation(pValues[0]);
	}
}
