/*
 * Four player states; renaming one changes the names sent and stored.
 */
package com.teldelor.aghajorje;

/** The player's state; its names travel in broadcasts and preferences. */
enum PlaybackState {
	Preparing, Stopped, Playing, Paused
}
