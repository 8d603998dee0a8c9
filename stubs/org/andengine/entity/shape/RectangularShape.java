/*
 * Stand-in for AndEngine GLES2's RectangularShape: a width and height whose rotation and scale
 * turn about the centre. contains and collidesWith work on the shape as placed in the scene,
 * rotation and scale included. No drawing.
 */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class RectangularShape extends Entity implements IShape {
	protected float mWidth, mHeight;
	protected int mBlendFunctionSource, mBlendFunctionDestination;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
		setRotationCenter(pWidth * 0.5f, pHeight * 0.5f);
		setScaleCenter(pWidth * 0.5f, pHeight * 0.5f);
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	public float getWidthScaled() {
		return mWidth * mScaleX;
	}

	public float getHeightScaled() {
		return mHeight * mScaleY;
	}

	public void setSize(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
		mBlendFunctionSource = pBlendFunctionSource;
		mBlendFunctionDestination = pBlendFunctionDestination;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		return false;
	}

	/** The four corners in scene coordinates, clockwise from the top-left. */
	public float[] getSceneVertices() {
		final float[] vertices = new float[8];
		final float[][] corners = { { 0, 0 }, { mWidth, 0 }, { mWidth, mHeight }, { 0, mHeight } };
		for (int i = 0; i < 4; i++) {
			final float[] point = convertLocalToSceneCoordinates(corners[i][0], corners[i][1]);
			vertices[2 * i] = point[0];
			vertices[2 * i + 1] = point[1];
		}
		return vertices;
	}

	/** Separating axis test of the two placed rectangles; touching edges collide. */
	@Override
	public boolean collidesWith(final IShape pOtherShape) {
		final float[] a = getSceneVertices();
		// Any IShape that is not a RectangularShape throws ClassCastException at this cast, unlike
		// AndEngine, which also tests lines and returns false for other shapes.
		final float[] b = ((RectangularShape) pOtherShape).getSceneVertices();
		return !separated(a, b) && !separated(b, a);
	}

	private static boolean separated(final float[] pAxesFrom, final float[] pOther) {
		for (int i = 0; i < 4; i++) {
			final int j = (i + 1) % 4;
			final float axisX = pAxesFrom[2 * j + 1] - pAxesFrom[2 * i + 1];
			final float axisY = pAxesFrom[2 * i] - pAxesFrom[2 * j];
			float minA = Float.MAX_VALUE, maxA = -Float.MAX_VALUE, minB = Float.MAX_VALUE, maxB = -Float.MAX_VALUE;
			for (int k = 0; k < 4; k++) {
				final float projectionA = pAxesFrom[2 * k] * axisX + pAxesFrom[2 * k + 1] * axisY;
				final float projectionB = pOther[2 * k] * axisX + pOther[2 * k + 1] * axisY;
				minA = Math.min(minA, projectionA);
				maxA = Math.max(maxA, projectionA);
				minB = Math.min(minB, projectionB);
				maxB = Math.max(maxB, projectionB);
			}
			if (maxA < minB || maxB < minA) {
				return true;
			}
		}
		return false;
	}
}
