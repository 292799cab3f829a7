/*
 * Runs on a background thread and brings the cache service's entry for each playlist item into
 * line with the settings and the playback service. It clears stale cached flags, starts downloads
 * for queued remote items, and sets PLAYING, STREAMING, PAUSED or STOPPED. doInBackground returns
 * true if it wrote any flag or state, and onPostExecute then refreshes the list adapter on the UI
 * thread.
 */
package com.teldelor.aghajorje;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
   /**
    * No constructor sets this, so the caller must assign player before execute; doInBackground
    * dereferences it without a check.
    */
   Audio73261 player;

   // Brings the cache flags and play states of the playlist's items in line with the player.
   protected final Object doInBackground(Object[] params) {
      boolean hasChanged = false;
      // Without a playlist or a bound cache service nothing is touched and the result is false.
      if (this.player.playlist != null && this.player.audioCacheService != null) {
         boolean keepCached = AppSettings.isCachedPlayAllowed();
         boolean prefetch = AppSettings.isCacheAllowed();
         boolean serviceActive;
         if (this.player.audioService != null) {
            serviceActive = this.player.playlist.matches(this.player.audioService.getPlaylist());
            AudioItem playingItem;
            if (serviceActive) {
               playingItem = this.player.audioService.getCurrentItem();
            } else {
               playingItem = AudioItem.empty();
            }

            int count = this.player.playlist.size();

            // Cancellation is checked before each item, so a cancelled pass stops partway and
            // keeps the writes it has already made.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.player.playlist.getItem(i);
               if (item != null) {
                  String itemKey = item.getUri();
                  boolean isCurrent = item.isSameAs(playingItem);
                  if (this.player.audioCacheService.hasItem(itemKey)) {
                     CacheItem cacheItem = this.player.audioCacheService.getItem(itemKey);
                     // The flag is kept only when cached play is allowed and the player still
                     // reports the file cached. For example, with keepCached false a cached entry
                     // is cleared even if its file exists.
                     if (cacheItem.isCached() && !(keepCached && this.player.isCached(itemKey))) {
                        this.player.audioCacheService.setItemFlag(itemKey, false);
                        hasChanged = true;
                     }

                     CacheState itemState = cacheItem.getState();
                     // A QUEUED entry starts a download only when prefetch is allowed and the item
                     // is cacheable and not local; the download does not set hasChanged.
                     if (prefetch && itemState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getLocation().isLocal()) {
                           this.player.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!serviceActive || !isCurrent)) {
                        this.player.audioCacheService.setItemStatus(itemKey, CacheState.STOPPED);
                        hasChanged = true;
                     }
                  }

                  // This runs even for an item with no cache entry. If the service is neither
                  // playing nor paused, the state is left alone. Every write sets hasChanged, even
                  // when the state is unchanged, so the list refreshes on each pass while the
                  // current item plays or pauses.
                  if (serviceActive && isCurrent) {
                     if (this.player.audioService.isPlaying()) {
                        if (this.player.audioService.isStreaming()) {
                           this.player.audioCacheService.setItemStatus(itemKey, CacheState.STREAMING);
                           hasChanged = true;
                        } else {
                           this.player.audioCacheService.setItemStatus(itemKey, CacheState.PLAYING);
                           hasChanged = true;
                        }
                     } else if (this.player.audioService.isPaused()) {
                        this.player.audioCacheService.setItemStatus(itemKey, CacheState.PAUSED);
                        hasChanged = true;
                     }
                  }
               }
            }
         } else {
            // With no playback service, only stale cached flags are cleared; no downloads start
            // and no states change.
            int count = this.player.playlist.size();

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.player.playlist.getItem(i);
               if (item != null) {
                  String itemKey = item.getUri();
                  if (this.player.audioCacheService.hasItem(itemKey)) {
                     CacheItem cacheItem = this.player.audioCacheService.getItem(itemKey);
                     if (cacheItem.isCached() && !(keepCached && this.player.isCached(itemKey))) {
                        this.player.audioCacheService.setItemFlag(itemKey, false);
                        hasChanged = true;
                     }
                  }
               }
            }
         }
      } else {
         hasChanged = false;
      }

      return hasChanged;
   }

   /**
    * AsyncTask calls this instead of onPostExecute after cancel, so a cancelled pass never
    * refreshes the list, even if it changed entries.
    */
   protected final void onCancelled() {
   }

   protected final void onPostExecute(Object result) {
      Boolean hasChangedResult = (Boolean) result;
      if (!this.isCancelled() && hasChangedResult) {
         // The list adapter must be a BaseAdapter or null, otherwise the cast throws.
         BaseAdapter baseAdapter = (BaseAdapter) this.player.getListAdapter();
         if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
         }
      }

   }
}
