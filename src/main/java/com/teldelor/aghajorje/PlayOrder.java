/*
 * The two orders a playlist can play in: list order or shuffled.
 */
package com.teldelor.aghajorje;

/** The order in which a playlist's tracks are played. */
enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
