/*
 * Stand-in for AndEngine GLES2's RatioResolutionPolicy. With nothing drawn, the screen's touches
 * are simply scaled to the camera, so the ratio is not kept.
 */
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
