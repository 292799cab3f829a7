/*
 * Answers playback preference queries with fixed values; the context is never read, so every
 * caller gets STREAM.
 */
package com.teldelor.aghajorje;

import android.content.Context;

final class PodcastPreferences {

	private PodcastPreferences()
	{
	}

	/** Tracks are streamed; the app has no other way of playing them. */
	static PlaybackMode getPlaybackMode(Context context)
	{
		return PlaybackMode.STREAM;
	}
}
