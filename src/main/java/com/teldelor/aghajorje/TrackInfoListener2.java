/*
 * TrackInfoCallback2 implements it to fill Audio73260's track info dialog.
 */
package com.teldelor.aghajorje;

/** Receives a track's tags on the UI thread; TrackInfo.empty() when they could not be read. */
interface TrackInfoListener2 {

	void onTrackInfoReceived(TrackInfo info);
}
