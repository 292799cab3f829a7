/*
 * TrackInfoProgressCancelListener calls cancel(true) on it through Audio73260.infoTask.
 */
package com.teldelor.aghajorje;

/** A running track info lookup, which a screen cancels when its progress dialog goes. */
interface TrackInfoTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
