/*
 * For example, 125400 ms gives "2:05". Minutes are not capped, so an hour shows as "60:00".
 */
package com.teldelor.aghajorje;

/** Formats playback times. */
final class TimeFormat {

	private TimeFormat()
	{
	}

	/** Milliseconds as "m:ss"; unknown (negative) times show as "0:00". */
	static String format(int ms)
	{
		int seconds = Math.max(ms, 0) / 1000;
		return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
