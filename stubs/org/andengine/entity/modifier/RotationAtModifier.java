/* Stand-in for AndEngine GLES2's RotationAtModifier: a rotation about a given centre. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationAtModifier extends RotationModifier {
	private final float mRotationCenterX, mRotationCenterY;

	public RotationAtModifier(final float pDuration, final float pFromRotation, final float pToRotation,
			final float pRotationCenterX, final float pRotationCenterY) {
		super(pDuration, pFromRotation, pToRotation);
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
		pItem.setRotationCenter(mRotationCenterX, mRotationCenterY);
		super.onManagedInitialize(pItem);
	}
}
