/*
 * The constants are stored by name, so renaming one leaves saved values unmatched.
 */
package com.teldelor.aghajorje;

/** A playlist manager's status, kept by name in its preferences. */
enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
