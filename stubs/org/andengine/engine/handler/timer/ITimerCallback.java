/* Stand-in for AndEngine GLES2's ITimerCallback. */
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
