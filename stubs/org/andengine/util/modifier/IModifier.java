/* Stand-in for AndEngine GLES2's IModifier: a change over time applied to an item. */
package org.andengine.util.modifier;

public interface IModifier<T> {
	float getDuration();

	boolean isFinished();

	void reset();

	float onUpdate(float pSecondsElapsed, T pItem);

	public interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
