/* Stand-in for AndEngine GLES2's value span modifiers: values eased from their start to their end. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class ValueSpanEntityModifier extends DurationEntityModifier {
	private final float[] mFrom, mTo;
	private final IEaseFunction mEaseFunction;

	protected ValueSpanEntityModifier(final float pDuration, final float[] pFrom, final float[] pTo,
			final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pEntityModifierListener);
		mFrom = pFrom;
		mTo = pTo;
		mEaseFunction = pEaseFunction == null ? IEaseFunction.DEFAULT : pEaseFunction;
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
		onSetValues(pItem, mFrom);
	}

	@Override
	protected void onManagedUpdate(final IEntity pItem) {
		final float percentage = mDuration <= 0 ? 1 : mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
		final float[] values = new float[mFrom.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = mFrom[i] + (mTo[i] - mFrom[i]) * percentage;
		}
		onSetValues(pItem, values);
	}

	protected abstract void onSetValues(IEntity pItem, float[] pValues);
}
