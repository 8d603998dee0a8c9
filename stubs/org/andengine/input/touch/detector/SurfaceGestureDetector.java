/*
 * Stand-in for AndEngine GLES2's SurfaceGestureDetector: Android's GestureDetector reads the
 * touches' MotionEvents, and a fling longer than the minimum distance becomes a swipe in its
 * main direction.
 */
package org.andengine.input.touch.detector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public abstract class SurfaceGestureDetector implements IOnSceneTouchListener {
	private final GestureDetector mGestureDetector;
	private boolean mEnabled = true;

	public SurfaceGestureDetector(final Context pContext, final float pSwipeMinDistance) {
		mGestureDetector = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(final MotionEvent pMotionEvent) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(final MotionEvent pMotionEvent) {
				return onSingleTap();
			}

			@Override
			public boolean onDoubleTap(final MotionEvent pMotionEvent) {
				return SurfaceGestureDetector.this.onDoubleTap();
			}

			@Override
			public boolean onFling(final MotionEvent pStart, final MotionEvent pEnd, final float pVelocityX,
					final float pVelocityY) {
				if (pStart == null) {
					return false;
				}
				final float dx = pEnd.getX() - pStart.getX(), dy = pEnd.getY() - pStart.getY();
				if (Math.abs(pVelocityX) > Math.abs(pVelocityY)) {
					if (-dx > pSwipeMinDistance) {
						return onSwipeLeft();
					} else if (dx > pSwipeMinDistance) {
						return onSwipeRight();
					}
				} else if (-dy > pSwipeMinDistance) {
					return onSwipeUp();
				} else if (dy > pSwipeMinDistance) {
					return onSwipeDown();
				}
				return false;
			}
		});
	}

	public void setEnabled(final boolean pEnabled) {
		mEnabled = pEnabled;
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		return mEnabled && onManagedTouchEvent(pSceneTouchEvent);
	}

	public boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		return mGestureDetector.onTouchEvent(pSceneTouchEvent.getMotionEvent());
	}

	protected abstract boolean onSingleTap();

	protected abstract boolean onDoubleTap();

	protected abstract boolean onSwipeUp();

	protected abstract boolean onSwipeDown();

	protected abstract boolean onSwipeLeft();

	protected abstract boolean onSwipeRight();
}
