/*
 * The audio service's setRepeatMode takes one of these three values.
 */
package com.teldelor.aghajorje;

/** What follows the end of a track: the next one, the same one again, or the whole list again. */
enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
