/*
 * The two causes a playlist move can have, which next() handles differently.
 */
package com.teldelor.aghajorje;

/** Why a playlist moves on: the user asked, or the current track came to its end. */
enum PlaylistAdvanceReason {
	MANUAL, COMPLETED
}
