/*
 * Stand-in for AndEngine GLES2's PhysicsConnector: after each step it puts the shape where its
 * body is (the body's position is the shape's centre, in metres of 32 pixels) and turns it to the
 * body's angle.
 */
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IShape;

public class PhysicsConnector implements IUpdateHandler {
	private final IShape mShape;
	private final Body mBody;
	private final boolean mUpdatePosition, mUpdateRotation;

	public PhysicsConnector(final IShape pShape, final Body pBody, final boolean pUpdatePosition,
			final boolean pUpdateRotation) {
		mShape = pShape;
		mBody = pBody;
		mUpdatePosition = pUpdatePosition;
		mUpdateRotation = pUpdateRotation;
	}

	public IShape getShape() {
		return mShape;
	}

	public Body getBody() {
		return mBody;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mUpdatePosition) {
			final Vector2 position = mBody.getPosition();
			mShape.setPosition(position.x * PhysicsFactory.PIXEL_TO_METER_RATIO_DEFAULT - mShape.getWidth() * 0.5f,
					position.y * PhysicsFactory.PIXEL_TO_METER_RATIO_DEFAULT - mShape.getHeight() * 0.5f);
		}
		if (mUpdateRotation) {
			mShape.setRotation((float) Math.toDegrees(mBody.getAngle()));
		}
	}

	@Override
	public void reset() {
	}
}
