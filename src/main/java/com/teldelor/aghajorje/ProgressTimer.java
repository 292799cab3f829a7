/*
 * Repeats a caller's task every 500 ms on the main looper; each tick runs the task and then
 * schedules itself again.
 */
package com.teldelor.aghajorje;

import android.os.Handler;
import android.os.Looper;

/** Runs a screen's blink task every half second on the UI thread, from start() until stop(). */
final class ProgressTimer {

	private static final long PERIOD_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable blinkTask;
	private final Runnable tick = new Runnable() {
		@Override
		public void run()
		{
			blinkTask.run();
			handler.postDelayed(this, PERIOD_MILLIS);
		}
	};

	ProgressTimer(Runnable blinkTask)
	{
		this.blinkTask = blinkTask;
	}

	void start()
	{
		// Removing the tick first stops repeated start calls from running two chains at once. The
		// first run comes one period later.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, PERIOD_MILLIS);
	}

	void stop()
	{
		handler.removeCallbacks(tick);
	}
}
