/*
 * Stand-in for AndEngine GLES2's PathModifier: moves the entity's top-left corner along a path of
 * points, at a steady speed over the path's length, eased as a whole.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class PathModifier extends DurationEntityModifier {
	private final Path mPath;
	private final IEaseFunction mEaseFunction;

	public PathModifier(final float pDuration, final Path pPath) {
		this(pDuration, pPath, null, null, null);
	}

	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pEntityModifierListener,
			final IPathModifierListener pPathModifierListener, final IEaseFunction pEaseFunction) {
		// The path listener is ignored and never called; AndEngine's reports the path's start,
		// each waypoint and its end to it.
		super(pDuration, pEntityModifierListener);
		mPath = pPath;
		mEaseFunction = pEaseFunction == null ? IEaseFunction.DEFAULT : pEaseFunction;
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
		pItem.setPosition(mPath.mCoordinatesX[0], mPath.mCoordinatesY[0]);
	}

	@Override
	protected void onManagedUpdate(final IEntity pItem) {
		// One ease spans the whole path; AndEngine eases each segment's move separately.
		final float percentage = mDuration <= 0 ? 1 : mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
		float distance = mPath.getLength() * percentage;
		for (int i = 0; i < mPath.mCount - 1; i++) {
			final float dx = mPath.mCoordinatesX[i + 1] - mPath.mCoordinatesX[i];
			final float dy = mPath.mCoordinatesY[i + 1] - mPath.mCoordinatesY[i];
			final float segment = (float) Math.hypot(dx, dy);
			if (distance <= segment || i == mPath.mCount - 2) {
				final float share = segment == 0 ? 1 : Math.min(1, distance / segment);
				pItem.setPosition(mPath.mCoordinatesX[i] + dx * share, mPath.mCoordinatesY[i] + dy * share);
				return;
			}
			distance -= segment;
		}
	}

	public interface IPathModifierListener {
	}

	public static class Path {
		private final float[] mCoordinatesX, mCoordinatesY;
		private int mCount;

		public Path(final int pLength) {
			mCoordinatesX = new float[pLength];
			mCoordinatesY = new float[pLength];
		}

		public Path(final float[] pCoordinatesX, final float[] pCoordinatesY) {
			mCoordinatesX = pCoordinatesX.clone();
			mCoordinatesY = pCoordinatesY.clone();
			mCount = pCoordinatesX.length;
		}

		public Path to(final float pX, final float pY) {
			mCoordinatesX[mCount] = pX;
			mCoordinatesY[mCount] = pY;
			mCount++;
			return this;
		}

		float getLength() {
			float length = 0;
			for (int i = 0; i < mCount - 1; i++) {
				length += (float) Math.hypot(mCoordinatesX[i + 1] - mCoordinatesX[i],
						mCoordinatesY[i + 1] - mCoordinatesY[i]);
			}
			return length;
		}
	}
}
