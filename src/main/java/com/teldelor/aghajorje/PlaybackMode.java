/*
 * Lists how tracks are played; streaming is the only mode.
 */
package com.teldelor.aghajorje;

/** How tracks are played. */
enum PlaybackMode {
	STREAM
}
