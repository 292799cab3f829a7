/*
 * There is a single mode, AUTOMATIC, so no code can choose between modes.
 */
package com.teldelor.aghajorje;

/** How a screen's playlist is loaded. */
enum PlaylistLoadMode {
	AUTOMATIC
}
