/* Stand-in for AndEngine GLES2's EntityModifier: its listener and the started and finished states. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
	/**
	 * One listener, fixed at construction; the engine's modifiers also accept more through
	 * addModifierListener.
	 */
	private final IEntityModifierListener mEntityModifierListener;
	protected boolean mStarted, mFinished;

	protected EntityModifier(final IEntityModifierListener pEntityModifierListener) {
		mEntityModifierListener = pEntityModifierListener;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mStarted = false;
		mFinished = false;
	}

	protected void onModifierStarted(final IEntity pItem) {
		mStarted = true;
		if (mEntityModifierListener != null) {
			mEntityModifierListener.onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(final IEntity pItem) {
		mFinished = true;
		if (mEntityModifierListener != null) {
			mEntityModifierListener.onModifierFinished(this, pItem);
		}
	}
}
