/*
 * Forwards each item state change to the service that owns the given receiver, which broadcasts
 * it; the listener keeps no state of its own.
 */
package com.teldelor.aghajorje;

/** Sends the changes of a cache map that was loaded from a file out as STATUS_CHANGE broadcasts. */
final class CacheLoadedListener implements CacheListener {

	private final AudioCacheService.AudioCacheLoaderReceiver receiver;

	CacheLoadedListener(AudioCacheService.AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onItemStatusChanged(String url, CacheState state)
	{
		receiver.service.broadcastStatusChange(url, state);
	}
}
