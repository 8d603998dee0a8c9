/* Stand-in for AndEngine GLES2's FadeOutModifier: alpha from 1 to 0. */
package org.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(final float pDuration) {
		super(pDuration, 1, 0);
	}
}
