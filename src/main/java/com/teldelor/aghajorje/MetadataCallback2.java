/*
 * Single-method callback through which a stream status lookup delivers its result.
 */
package com.teldelor.aghajorje;

/** Receives a live stream's status on the UI thread; StreamStatus.empty() when it could not be had. */
interface MetadataCallback2 {

	void onMetadataReceived(StreamStatus status);
}
