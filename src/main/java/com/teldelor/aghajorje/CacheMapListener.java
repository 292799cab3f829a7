/*
 * Passes every item state change straight on to the service given at construction, which
 * broadcasts it.
 */
package com.teldelor.aghajorje;

/** Sends the changes of the service's cache map out as STATUS_CHANGE broadcasts. */
final class CacheMapListener implements CacheListener {

	private final AudioCacheService service;

	CacheMapListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onItemStatusChanged(String url, CacheState state)
	{
		service.broadcastStatusChange(url, state);
	}
}
