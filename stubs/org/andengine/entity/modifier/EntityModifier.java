/* Stand-in for AndEngine GLES2's EntityModifier: listeners and the started and finished states. */
package org.andengine.entity.modifier;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
	private final List<IModifierListener<IEntity>> mModifierListeners = new ArrayList<IModifierListener<IEntity>>();
	protected boolean mStarted, mFinished;
	protected float mSecondsElapsed;

	protected EntityModifier(final IEntityModifierListener pEntityModifierListener) {
		if (pEntityModifierListener != null) {
			mModifierListeners.add(pEntityModifierListener);
		}
	}

	@Override
	public float getSecondsElapsed() {
		return mSecondsElapsed;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mStarted = false;
		mFinished = false;
		mSecondsElapsed = 0;
	}

	@Override
	public void addModifierListener(final IModifierListener<IEntity> pModifierListener) {
		mModifierListeners.add(pModifierListener);
	}

	@Override
	public boolean removeModifierListener(final IModifierListener<IEntity> pModifierListener) {
		return mModifierListeners.remove(pModifierListener);
	}

	protected void onModifierStarted(final IEntity pItem) {
		mStarted = true;
		for (final IModifierListener<IEntity> listener : new ArrayList<IModifierListener<IEntity>>(mModifierListeners)) {
			listener.onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(final IEntity pItem) {
		mFinished = true;
		for (final IModifierListener<IEntity> listener : new ArrayList<IModifierListener<IEntity>>(mModifierListeners)) {
			listener.onModifierFinished(this, pItem);
		}
	}
}
