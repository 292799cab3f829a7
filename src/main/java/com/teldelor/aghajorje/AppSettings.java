/*
 * Fixed answers that the rest of the app reads as its download cache settings, and none of them
 * can change while the app runs.
 */
package com.teldelor.aghajorje;

/** The app's download cache settings. */
final class AppSettings {

	private AppSettings()
	{
	}

	/** The download cache is on. */
	static boolean isEnabled()
	{
		return true;
	}

	/** A track whose file is still in the cache keeps its "cached" flag, and plays from there. */
	static boolean isCachedPlayAllowed()
	{
		return true;
	}

	/** Queued tracks are not downloaded on their own: only when the user asks. */
	static boolean isCacheAllowed()
	{
		return false;
	}
}
