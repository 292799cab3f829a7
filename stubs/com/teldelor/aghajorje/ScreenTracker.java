package com.teldelor.aghajorje;

import android.app.Activity;

/*
 * Stand-in for the app's analytics screen tracking (not rebuilt here): it records nothing.
 */
final class ScreenTracker {

	static void track(Activity activity)
	{
	}
}
