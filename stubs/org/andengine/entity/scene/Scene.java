/*
 * Stand-in for AndEngine GLES2's Scene: the root entity, its touch areas and listeners. A touch
 * goes first to the area bound to its pointer, then to each registered area holding the point,
 * in registration order (the area's own onAreaTouched, then the area listener), and last to the
 * scene touch listener.
 */
package org.andengine.entity.scene;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private final SparseArray<ITouchArea> mTouchAreaBindings = new SparseArray<ITouchArea>();
	private IOnAreaTouchListener mOnAreaTouchListener;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private boolean mTouchAreaBindingOnActionDownEnabled, mTouchAreaBindingOnActionMoveEnabled;

	public void registerTouchArea(final ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		mOnAreaTouchListener = pOnAreaTouchListener;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled) {
		mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
		final int pointer = pSceneTouchEvent.getPointerID();
		if (!pSceneTouchEvent.isActionDown()
				&& (mTouchAreaBindingOnActionDownEnabled || mTouchAreaBindingOnActionMoveEnabled)) {
			final ITouchArea bound = mTouchAreaBindings.get(pointer);
			if (bound != null) {
				if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
					mTouchAreaBindings.remove(pointer);
				}
				final Boolean handled = onAreaTouchEvent(pSceneTouchEvent, x, y, bound);
				if (handled != null && handled) {
					return true;
				}
			}
		}
		for (final ITouchArea area : new ArrayList<ITouchArea>(mTouchAreas)) {
			if (area.contains(x, y)) {
				final Boolean handled = onAreaTouchEvent(pSceneTouchEvent, x, y, area);
				if (handled != null && handled) {
					if ((mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown())
							|| (mTouchAreaBindingOnActionMoveEnabled && pSceneTouchEvent.isActionMove())) {
						mTouchAreaBindings.put(pointer, area);
					}
					return true;
				}
			}
		}
		if (mOnSceneTouchListener != null) {
			return mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
		}
		return false;
	}

	private Boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pX, final float pY,
			final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pX, pY);
		if (pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return Boolean.TRUE;
		}
		if (mOnAreaTouchListener != null) {
			return mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
		}
		return null;
	}
}
