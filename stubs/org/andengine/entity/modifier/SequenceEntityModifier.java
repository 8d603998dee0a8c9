/* Stand-in for AndEngine GLES2's SequenceEntityModifier: its modifiers one after another. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		this(null, pEntityModifiers);
	}

	/**
	 * An empty list is accepted here and the first update fails with
	 * ArrayIndexOutOfBoundsException, whereas AndEngine's SequenceModifier throws
	 * IllegalArgumentException.
	 */
	public SequenceEntityModifier(final IEntityModifierListener pEntityModifierListener,
			final IEntityModifier... pEntityModifiers) {
		super(pEntityModifierListener);
		mModifiers = pEntityModifiers;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (final IEntityModifier modifier : mModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			onModifierStarted(pItem);
		}
		float remaining = pSecondsElapsed;
		while (!mFinished) {
			final IEntityModifier current = mModifiers[mCurrentIndex];
			remaining -= current.onUpdate(remaining, pItem);
			if (!current.isFinished()) {
				break;
			}
			if (++mCurrentIndex == mModifiers.length) {
				onModifierFinished(pItem);
			} else if (remaining <= 0 && mModifiers[mCurrentIndex].getDuration() > 0) {
				break;
			}
		}
		return pSecondsElapsed - remaining;
	}

	@Override
	public void reset() {
		super.reset();
		mCurrentIndex = 0;
		for (final IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
