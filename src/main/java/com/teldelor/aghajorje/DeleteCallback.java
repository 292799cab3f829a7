/*
 * Receives the outcome of a background file delete and updates the service to match.
 */
package com.teldelor.aghajorje;

/** Marks a deleted download as no longer cached and tells the screens, or reports that it stayed. */
final class DeleteCallback {

	private final AudioCacheService service;
	private final String url;
	private final String path;

	DeleteCallback(AudioCacheService service, String url, String path)
	{
		this.service = service;
		this.url = url;
		this.path = path;
	}

	void onDeleted(boolean deleted)
	{
		// On success the on-disk flag is cleared and the item returns to READY before the deletion
		// is broadcast; on failure the item's state is left as it was.
		if (deleted)
		{
			service.setItemFlag(url, false);
			service.setItemStatus(url, CacheState.READY);
			service.broadcastDeleted(url, path);
		}
		else
		{
			service.broadcastErrorMessage(path, "Cannot delete " + path);
		}
	}
}
