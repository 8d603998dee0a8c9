/* Stand-in for AndEngine GLES2's ParallelEntityModifier: its modifiers all at once. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;

	public ParallelEntityModifier(final IEntityModifier... pEntityModifiers) {
		this(null, pEntityModifiers);
	}

	/**
	 * An empty list is accepted here: the duration is 0 and the first update finishes it, whereas
	 * AndEngine's ParallelModifier throws IllegalArgumentException.
	 */
	public ParallelEntityModifier(final IEntityModifierListener pEntityModifierListener,
			final IEntityModifier... pEntityModifiers) {
		super(pEntityModifierListener);
		mModifiers = pEntityModifiers;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (final IEntityModifier modifier : mModifiers) {
			duration = Math.max(duration, modifier.getDuration());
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
		float used = 0;
		boolean allFinished = true;
		for (final IEntityModifier modifier : mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
			allFinished &= modifier.isFinished();
		}
		if (allFinished) {
			onModifierFinished(pItem);
		}
		return used;
	}

	@Override
	public void reset() {
		super.reset();
		for (final IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
