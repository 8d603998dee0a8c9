/* Stand-in for AndEngine GLES2's LoopEntityModifier: repeats its modifier for ever. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	private final IEntityModifier mModifier;

	/**
	 * Only the endless form: the engine's constructors also take a loop count and a listener.
	 */
	public LoopEntityModifier(final IEntityModifier pEntityModifier) {
		super(null);
		mModifier = pEntityModifier;
	}

	@Override
	public float getDuration() {
		return -1;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (!mStarted) {
			onModifierStarted(pItem);
		}
		float remaining = pSecondsElapsed;
		do {
			remaining -= mModifier.onUpdate(remaining, pItem);
			if (mModifier.isFinished()) {
				mModifier.reset();
			}
		} while (remaining > 0 && mModifier.getDuration() > 0);
		return pSecondsElapsed;
	}

	@Override
	public void reset() {
		super.reset();
		mModifier.reset();
	}
}
