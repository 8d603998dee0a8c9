/* Stand-in for AndEngine GLES2's AnimatedSprite: a tiled sprite that steps its tiles over time. */
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	public static final int LOOP_CONTINUOUS = -1;

	private int mCurrentTileIndex;
	private boolean mAnimationRunning;
	private long[] mFrameDurations;
	private long mAnimationProgress;
	private int mRemainingLoopCount, mInitialLoopCount;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		mCurrentTileIndex = pCurrentTileIndex;
	}

	/** Steps through every tile, each for pFrameDurationEach milliseconds, for ever. */
	public void animate(final long pFrameDurationEach) {
		final long[] durations = new long[((TiledTextureRegion) mTextureRegion).getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		animate(durations, LOOP_CONTINUOUS, null);
	}

	/**
	 * Shows tile i for pFrameDurations[i] milliseconds. pLoopCount 0 plays the frames once and
	 * stops on the last; LOOP_CONTINUOUS repeats them for ever.
	 */
	public void animate(final long[] pFrameDurations, final int pLoopCount,
			final IAnimationListener pAnimationListener) {
		mFrameDurations = pFrameDurations;
		mAnimationProgress = 0;
		mInitialLoopCount = pLoopCount;
		mRemainingLoopCount = pLoopCount;
		mAnimationListener = pAnimationListener;
		mAnimationRunning = true;
		mCurrentTileIndex = 0;
		// The listener hears onAnimationStarted here, at once, in this stub, whereas AndEngine
		// fires it on the first update after animate is called.
		if (pAnimationListener != null) {
			pAnimationListener.onAnimationStarted(this, pLoopCount);
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mAnimationRunning) {
			mAnimationProgress += Math.round(pSecondsElapsed * 1000);
			long loopDuration = 0;
			for (final long duration : mFrameDurations) {
				loopDuration += duration;
			}
			while (mAnimationRunning && mAnimationProgress >= loopDuration) {
				mAnimationProgress -= loopDuration;
				if (mRemainingLoopCount != LOOP_CONTINUOUS) {
					if (mAnimationListener != null) {
						mAnimationListener.onAnimationLoopFinished(this, mRemainingLoopCount, mInitialLoopCount);
					}
					if (mRemainingLoopCount-- == 0) {
						mAnimationRunning = false;
						showFrame(mFrameDurations.length - 1);
						if (mAnimationListener != null) {
							mAnimationListener.onAnimationFinished(this);
						}
					}
				}
			}
			if (mAnimationRunning) {
				int frame = 0;
				for (long time = mFrameDurations[0]; time <= mAnimationProgress; time += mFrameDurations[frame]) {
					frame++;
				}
				showFrame(frame);
			}
		}
		super.onUpdate(pSecondsElapsed);
	}

	private void showFrame(final int pFrame) {
		if (pFrame != mCurrentTileIndex && mAnimationListener != null) {
			mAnimationListener.onAnimationFrameChanged(this, mCurrentTileIndex, pFrame);
		}
		mCurrentTileIndex = pFrame;
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
