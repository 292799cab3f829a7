/*
 * Applies the replies of Audio73261_PlaylistManager to the owning screen. A loaded or expanded
 * playlist is not carried in the intent. It is taken from the manager's static current-playlist
 * slot, given the repeat mode and play order stored in preferences, pushed to the service and
 * shown in the list. A failed load starts an expansion, whose result comes back as
 * PLAYLIST_EXPANDED. An expansion result and an expansion error both stop the refresh spinner.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73261$PlaylistManagerReceiver
        extends BroadcastReceiver {
    final Audio73261 activity;

    public Audio73261$PlaylistManagerReceiver(Audio73261 audio73261) {
        super();
        this.activity = audio73261;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        RepeatMode repeatMode;
        PlayOrder playOrder;
        Playlist loadedPlaylist;
        if ("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided against the screen's old playlist, before it is replaced. With no bound
            // service, or with a service holding a playlist that does not match, the service is
            // left as it is. A service with no playlist at all keeps updateService true.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            // The modes are read before the swap; getRepeatMode and getPlaylistMode take them from
            // preferences, so the stored user choice replaces the modes that came with the loaded
            // playlist.
            repeatMode = this.activity.getRepeatMode();
            playOrder = this.activity.getPlaylistMode();
            // A null slot means there is nothing to show, and the screen keeps its current
            // playlist.
            loadedPlaylist = Audio73261_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                this.activity.savePlaylist();

                // updateService is still true here only when audioService was non-null at the
                // check above.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updateSeekBar();
                // A paused track gets its blinking elapsed time back after the controls are
                // refreshed.
                if ((this.activity.audioService != null) && (this.activity.isPlaybackActive()) && (this.activity.audioService.getPlaybackState() == PlaybackState.Paused)) {
                    this.activity.startTimeBlink();
                }
            }
        } else if ("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            this.activity.expandPlaylist();
        } else if ("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            repeatMode = this.activity.getRepeatMode();
            playOrder = this.activity.getPlaylistMode();
            loadedPlaylist = Audio73261_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (updateService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // Runs whether or not a playlist was found, ending the spinner that expandPlaylist
            // started.
            this.activity.hideRefreshProgress();
        } else if ("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        } else if ("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on an unknown status name; only ERROR_EXPANDING has an effect.
                switch (PlaylistStatus.valueOf(status)) {
                    default:
                        break;
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
