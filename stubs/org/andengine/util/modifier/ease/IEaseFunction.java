/* Stand-in for AndEngine GLES2's IEaseFunction: maps elapsed time to a 0..1 share of a change. */
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	IEaseFunction DEFAULT = EaseLinear.getInstance();

	float getPercentage(float pSecondsElapsed, float pDuration);
}
