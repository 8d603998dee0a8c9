/* Stand-in for AndEngine GLES2's RotationModifier. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class RotationModifier extends ValueSpanEntityModifier {
	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		this(pDuration, pFromRotation, pToRotation, null, null);
	}

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation,
			final IEntityModifierListener pEntityModifierListener) {
		this(pDuration, pFromRotation, pToRotation, pEntityModifierListener, null);
	}

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation,
			final IEaseFunction pEaseFunction) {
		this(pDuration, pFromRotation, pToRotation, null, pEaseFunction);
	}

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation,
			final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, new float[] { pFromRotation }, new float[] { pToRotation }, pEntityModifierListener, pEaseFunction);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float[] pValues) {
		pItem.setRotation(pValues[0]);
	}
}
