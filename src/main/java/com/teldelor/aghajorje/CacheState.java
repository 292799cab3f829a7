/*
 * Lists every state a cached or streamed track can be reported in.
 */
package com.teldelor.aghajorje;

/** Where a track stands in the download cache; its name goes out in STATUS_CHANGE broadcasts. */
enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PAUSED, PLAYING, STOPPED, STREAMING
}
