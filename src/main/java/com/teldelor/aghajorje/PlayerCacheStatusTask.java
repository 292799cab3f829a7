/*
 * Runs on a background thread to reconcile the cache entry of each Audio73256 playlist item with
 * current settings and playback, then on the UI thread redraws the list when something changed.
 * With an audio service bound it clears stale cached flags, downloads queued items, moves
 * non-running playing or streaming items to STOPPED, and mirrors the running item's play state.
 * Without one only the cached flags are checked. The activity field must be set before execute; a
 * null playlist or cache service ends the task with false.
 */
package com.teldelor.aghajorje;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the cache status of all playlist items of Audio73256.
 */
final class PlayerCacheStatusTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * There is no constructor, so the caller sets this before execute; both the background pass
     * and onPostExecute read it.
     */
    Audio73256 activity;

    @Override
    protected Boolean doInBackground(Void... v) {
        if (activity.playlist == null || activity.cacheService == null) {
            return false;
        }

        boolean listChanged = false;
        // Settings are sampled once per run; changes made while the loop runs apply on the next
        // run.
        boolean allowCachedPlay = AppSettings.isCachedPlayAllowed();
        boolean allowCache = AppSettings.isCacheAllowed();

        if (activity.audioService != null) {
            boolean isPlayingThisPlaylist =
                activity.playlist.matches(activity.audioService.getPlaylist());

            // For another playlist, runningItem is AudioItem.empty(), and each isRunningItem check
            // below is paired with isPlayingThisPlaylist anyway.
            AudioItem runningItem = isPlayingThisPlaylist
                ? activity.audioService.getCurrentItem() : AudioItem.empty();

            int playlistSize = activity.playlist.size();

            for (int i = 0; i < playlistSize; i++) {
                // Checked once per item, so a cancel stops the pass part-way with earlier items
                // already changed.
                if (isCancelled()) {
                    break;
                }

                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String cacheId = item.getUri();

                // Compared before the cache lookup because the play-state block below needs it
                // even for items the cache service does not hold.
                boolean isRunningItem = item.isSameAs(runningItem);

                if (activity.cacheService.hasItem(cacheId)) {
                    CacheItem cacheStatusObject =
                        activity.cacheService.getItem(cacheId);

                    if (cacheStatusObject.isCached()) {
                        // Example: cached play allowed and activity.isCached(cacheId) false gives
                        // shouldUnlock true, so the cached flag is cleared; only both true keep
                        // it.
                        boolean shouldUnlock =
                            !allowCachedPlay
                            || !activity.isCached(cacheId);

                        if (shouldUnlock) {
                            activity.cacheService.setItemFlag(cacheId, false);
                            listChanged = true;
                        }
                    }

                    CacheState cacheState = cacheStatusObject.getState();

                    if (allowCache && cacheState == CacheState.QUEUED) {
                        // Local or non-cacheable queued items are skipped; starting a download
                        // does not mark the list changed.
                        if (item.isCacheable() && !item.getLocation().isLocal()) {
                            activity.cacheService.download(item.getUri(), false, false);
                        }

                    } else if (cacheState == CacheState.PLAYING
                        || cacheState == CacheState.STREAMING) {

                        // Only the item this playlist is running keeps PLAYING or STREAMING; every
                        // other item in those states becomes STOPPED.
                        if (isPlayingThisPlaylist && isRunningItem) {
                        } else {
                            activity.cacheService.setItemStatus(cacheId, CacheState.STOPPED);
                            listChanged = true;
                        }
                    }
                }

                // Comes after the reset above, so the running item finally gets STREAMING, PLAYING
                // or PAUSED from the service; if it is neither playing nor paused nothing is
                // written.
                if (isPlayingThisPlaylist && isRunningItem) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setItemStatus(cacheId, CacheState.STREAMING);
                            listChanged = true;
                        } else {
                            activity.cacheService.setItemStatus(cacheId, CacheState.PLAYING);
                            listChanged = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setItemStatus(cacheId, CacheState.PAUSED);
                        listChanged = true;
                    }
                }
            }

        } else {
            // No audio service bound — just update cached item flags
            int playlistSize = activity.playlist.size();

            for (int i = 0; i < playlistSize; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String cacheId = item.getUri();
                if (activity.cacheService.hasItem(cacheId)) {
                    CacheItem cacheStatusObject =
                        activity.cacheService.getItem(cacheId);
                    if (cacheStatusObject.isCached()) {
                        boolean shouldUnlock =
                            !allowCachedPlay
                            || !activity.isCached(cacheId);
                        if (shouldUnlock) {
                            activity.cacheService.setItemFlag(cacheId, false);
                            listChanged = true;
                        }
                    }
                }
            }
        }

        return listChanged;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean listChanged) {
        // The adapter is redrawn only when a flag or status was written and the task was not
        // cancelled.
        if (!isCancelled() && listChanged) {
            BaseAdapter playlistDataBoundAdapter =
                (BaseAdapter) activity.getListAdapter();
            if (playlistDataBoundAdapter != null) {
                playlistDataBoundAdapter.notifyDataSetChanged();
            }
        }
    }
}
