/*
 * Wires an Audio73256 to the bound AudioService: on connect it stores the service, syncs the seek
 * bar and progress timer, and reconciles playlists, either handing the service the activity's
 * playlist when the service has none or adopting the service's playlist when the two match. On
 * disconnect only serviceBound is cleared; audioService keeps its reference.
 */
package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for Audio Player audioService.
 */
final class PlayerServiceConnection2 implements ServiceConnection {

    final Audio73256 activity;

    PlayerServiceConnection2(Audio73256 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className,
        IBinder serviceBinder) {

        ServiceBinder binder = (ServiceBinder) serviceBinder;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();

        // The progress timer is started only when the service is paused; a null timer is skipped.
        if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            if (activity.progressTimer != null) activity.progressTimer.start();
        }


        if (activity.playlist != null && activity.audioService != null) {
            Playlist playingPlaylist = activity.audioService.getPlaylist();

            // A missing or empty service playlist is replaced by the activity's; a non-empty one
            // that does not match is left alone.
            if ((playingPlaylist == null) || (playingPlaylist.size() == 0)) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(Audio73256.debugFlag);
            } else if (activity.playlist.matches(playingPlaylist)) {
                // The activity and its adapter switch to the service's own playlist instance, so
                // all three refer to the same object.
                activity.playlist = playingPlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlayOrder(Audio73256.debugFlag);
                PlaylistAdapter playlistDataBoundAdapter =
                    (PlaylistAdapter) activity.getListAdapter();
                if (playlistDataBoundAdapter != null) {
                    playlistDataBoundAdapter.setPlaylist(playingPlaylist);
                }
            }

            // When firstLoad is set, the adapter is bound and the pending scroll applied only
            // after playlist reconciliation above.
            if (activity.firstLoad) {
                activity.bindListAdapter(activity.getListView());
                activity.applyPendingScroll();
            }
        }

        activity.updatePlayPauseButtons(activity.audioService.isPlaying());

    }
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.serviceBound = false;    }

}
