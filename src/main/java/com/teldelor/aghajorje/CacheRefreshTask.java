package com.teldelor.aghajorje;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the cache status of the playlist items in the background and
 * updates the list when anything changed.
 */
final class CacheRefreshTask extends AsyncTask {
	
	/**
	 * Must be set before execute(); doInBackground reads it without a null check.
	 */
	Audio73257 player;
		
	/**
	 * Runs off the UI thread and returns whether any cache entry changed, so the list is refreshed
	 * only when needed. Each loop stops early once the task is cancelled.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean change = false;
		
		if (player.playlist != null && player.cacheService != null) {
			final boolean autocache = AppSettings.isCachedPlayAllowed();
			final boolean autodownload = AppSettings.isCacheAllowed();
			
			if (player.audioService != null) {
				// Check if AudioService is playing our playlist
				final boolean currentIsPlaylist = player.playlist.matches(player.audioService.getPlaylist());
				
				// Get current item (playlist might not be actively playing on this tab)
				final AudioItem currentItem = currentIsPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
			
				// Check every item in the playlist
				for (int i = 0, j = player.playlist.size(); i < j && ! isCancelled(); i++) {
					AudioItem item = player.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean equiv = item.isSameAs(currentItem);
						
						if (player.cacheService.hasItem(url)) {
							// Item is in the cache
							CacheItem cache = player.cacheService.getItem(url);
							
							if (cache.isCached()) {
								// Item is flagged as cached
								if (autocache && player.isCached(url)) {
									// Item is on device storage
								}
								else {
									// Item is not on device storage; unset flag
									player.cacheService.setItemFlag(url, false);
									change = true;
								}
							}

							CacheState status = cache.getState();
							// Queued items are downloaded only with autodownload on, and only for
							// downloadable, non-local sources.
							if (autodownload && status == CacheState.QUEUED) {
								// Item is queued for download
								if (item.isCacheable() && !item.getLocation().isLocal()) {
									player.cacheService.download(item.getUri(), false, false);
								}
							}
							else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
								// A PLAYING or STREAMING status is reset to STOPPED unless this
								// playlist is playing and the item is the current one.
								if (currentIsPlaylist && equiv) {
									// Item correctly playing
								}
								else {
									// Item was marked as playing in cache, but not currently playing
									player.cacheService.setItemStatus(url, CacheState.STOPPED);
									change = true;
								}
							}
						}
						
						// We may need to set the status back to PLAYING/STREAMING if our tab matches what's actually playing.
						// It could have changed when the user was working on another tab
						if (currentIsPlaylist && equiv) {
							// AudioService is playing this playlist and this item is the current one
							// Update status to match AudioService
							if (player.audioService.isPlaying()) {
								if (player.audioService.isStreaming()) {
									player.cacheService.setItemStatus(url, CacheState.STREAMING);
									change = true;
								}
								else {
									player.cacheService.setItemStatus(url, CacheState.PLAYING);
									change = true;
								}
							}
							else if (player.audioService.isPaused()) {
								player.cacheService.setItemStatus(url, CacheState.PAUSED);
								change = true;
							}
						}
					}
				}
			}
			else {
				// Without AudioService only the cached flags are checked
				for (int i = 0, j = player.playlist.size(); i < j && ! isCancelled(); i++) {
					AudioItem item = player.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						// Same flag rule as above: a cached entry keeps its flag only if autocache
						// is on and player.isCached accepts the url.
						if (player.cacheService.hasItem(url) && player.cacheService.getItem(url).isCached()
								&& !(autocache && player.isCached(url))) {
							// Item is not on device storage; unset flag
							player.cacheService.setItemFlag(url, false);
							change = true;
						}
					}
				}
			}
		}
		else if (player.playlist == null) {
			// Nothing to refresh
		}
		else if (player.cacheService == null) {
			// Nothing to refresh
		}
		
		return change;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean change = (Boolean) result;
		// A cancelled task never touches the adapter, and onCancelled is empty, so nothing is
		// refreshed after a cancel.
		if (! isCancelled() && change) {
			BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
