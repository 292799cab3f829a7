/*
 * Callback contract through which a cache reports each state change by URL.
 */
package com.teldelor.aghajorje;

/** Told of each change of a cached item's state. */
interface CacheListener {

	void onItemStatusChanged(String url, CacheState state);
}
