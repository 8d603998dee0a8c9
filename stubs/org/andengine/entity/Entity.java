/*
 * Stand-in for AndEngine GLES2's Entity: position (top-left, y down), rotation and scale about
 * their centres, colour and alpha, visibility, z index, children, entity modifiers and update
 * handlers. No drawing.
 */
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	protected float mX, mY;
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	protected boolean mVisible = true;
	protected boolean mDisposed;
	protected int mZIndex;
	protected IEntity mParent;
	protected Object mUserData;
	protected final List<IEntity> mChildren = new ArrayList<IEntity>();
	protected final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	protected final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setX(final float pX) {
		mX = pX;
	}

	@Override
	public void setY(final float pY) {
		mY = pY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getRotation() {
		return mRotation;
	}

	@Override
	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	@Override
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	@Override
	public float getScaleX() {
		return mScaleX;
	}

	@Override
	public float getScaleY() {
		return mScaleY;
	}

	@Override
	public void setScale(final float pScale) {
		setScale(pScale, pScale);
	}

	@Override
	public void setScale(final float pScaleX, final float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	public float getAlpha() {
		return mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	public float getRed() {
		return mRed;
	}

	public float getGreen() {
		return mGreen;
	}

	public float getBlue() {
		return mBlue;
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	@Override
	public void setColor(final Color pColor) {
		setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue());
		mAlpha = pColor.getAlpha();
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	@Override
	public int getZIndex() {
		return mZIndex;
	}

	@Override
	public void setZIndex(final int pZIndex) {
		mZIndex = pZIndex;
	}

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		mParent = pEntity;
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("pEntity already has a parent: '" + pEntity.getParent() + "'.");
		}
		// Unlike the engine, no onAttached call reaches the child here, and detachChild makes no
		// onDetached call.
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if (mChildren.remove(pEntity)) {
			pEntity.setParent(null);
			return true;
		}
		return false;
	}

	@Override
	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	@Override
	public int getChildCount() {
		return mChildren.size();
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return mChildren.get(pIndex);
	}

	/** Stable sort by z index, so equal z indices keep their attach order. */
	@Override
	public void sortChildren() {
		Collections.sort(mChildren, new Comparator<IEntity>() {
			@Override
			public int compare(final IEntity pA, final IEntity pB) {
				return Integer.compare(pA.getZIndex(), pB.getZIndex());
			}
		});
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return mEntityModifiers.remove(pEntityModifier);
	}

	@Override
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	/** As in the engine, disposing only marks the entity: it still updates and can be shown. */
	@Override
	public boolean isDisposed() {
		return mDisposed;
	}

	@Override
	public void dispose() {
		mDisposed = true;
	}

	@Override
	public Object getUserData() {
		return mUserData;
	}

	@Override
	public void setUserData(final Object pUserData) {
		mUserData = pUserData;
	}

	/**
	 * Modifiers, then update handlers, then children. Each list is walked as a copy, and an item
	 * removed by an earlier one in the same update is skipped; finished modifiers are removed.
	 */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
			if (mEntityModifiers.contains(modifier)) {
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished()) {
					mEntityModifiers.remove(modifier);
				}
			}
		}
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		for (final IEntity child : new ArrayList<IEntity>(mChildren)) {
			if (child.getParent() == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	/**
	 * Does nothing here, whereas the engine's reset restores visibility, rotation, scale and
	 * colour to their defaults and resets the entity's modifiers and children.
	 */
	@Override
	public void reset() {
	}

	/** Local point to parent: scale about the scale centre, rotate about the rotation centre, move. */
	protected void toParent(final float[] pPoint) {
		// There is no skew step here; the engine's local-to-parent transform also applies skew
		// between scaling and rotation.
		float x = (pPoint[0] - mScaleCenterX) * mScaleX + mScaleCenterX;
		float y = (pPoint[1] - mScaleCenterY) * mScaleY + mScaleCenterY;
		final double angle = Math.toRadians(mRotation);
		final float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
		x = mRotationCenterX + dx * cos - dy * sin;
		y = mRotationCenterY + dx * sin + dy * cos;
		pPoint[0] = x + mX;
		pPoint[1] = y + mY;
	}

	/** The inverse of toParent. */
	protected void toLocal(final float[] pPoint) {
		final double angle = Math.toRadians(-mRotation);
		final float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		final float dx = pPoint[0] - mX - mRotationCenterX, dy = pPoint[1] - mY - mRotationCenterY;
		final float x = mRotationCenterX + dx * cos - dy * sin;
		final float y = mRotationCenterY + dx * sin + dy * cos;
		pPoint[0] = mScaleX == 0 ? 0 : (x - mScaleCenterX) / mScaleX + mScaleCenterX;
		pPoint[1] = mScaleY == 0 ? 0 : (y - mScaleCenterY) / mScaleY + mScaleCenterY;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		// A new array is returned on each call, while the engine's version returns a shared
		// temporary array that the next conversion overwrites.
		final float[] point = { pX, pY };
		// Each ancestor up to the root must be an Entity subclass, or the cast throws
		// ClassCastException; the engine works through the interface instead.
		for (IEntity entity = this; entity != null; entity = entity.getParent()) {
			((Entity) entity).toParent(point);
		}
		return point;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final List<Entity> chain = new ArrayList<Entity>();
		for (IEntity entity = this; entity != null; entity = entity.getParent()) {
			chain.add(0, (Entity) entity);
		}
		final float[] point = { pX, pY };
		for (final Entity entity : chain) {
			entity.toLocal(point);
		}
		return point;
	}
}
