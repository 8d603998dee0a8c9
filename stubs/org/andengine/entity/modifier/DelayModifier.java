/* Stand-in for AndEngine GLES2's DelayModifier: changes nothing for its duration. */
package org.andengine.entity.modifier;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null);
	}
}
