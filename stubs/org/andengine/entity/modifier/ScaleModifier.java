/* Stand-in for AndEngine GLES2's ScaleModifier. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends ValueSpanEntityModifier {
	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		super(pDuration, new float[] { pFromScale, pFromScale }, new float[] { pToScale, pToScale }, null, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float[] pValues) {
		pItem.setScale(pValues[0], pValues[1]);
	}
}
