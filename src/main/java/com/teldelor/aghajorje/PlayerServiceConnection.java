package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio73255 owner;
    PlayerServiceConnection(final Audio73255 main) {
        owner = main;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // We've bound to AudioService, cast the IBinder and get AudioService instance
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // The flag is set only after audioService is assigned, so code that checks it finds the
        // instance.
        owner.serviceBound = true;
        owner.updateSeekBar();
        if (owner.audioService.getPlaybackState() == PlaybackState.Paused) {
            // Audio service is paused
            if (owner.progressTimer != null) owner.progressTimer.start();
        }
        // Check we have a playlist and audio service
        if (owner.playlist != null && owner.audioService != null) {
            // We have a playlist and audio service, check to see if service already has a playlist
            final Playlist servicePlaylist = owner.audioService.getPlaylist();
            // An empty service playlist counts as none, so ours replaces it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // No service playlist, pass our playlist to audio service
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.setPlayOrder(Audio73255.syncSelection());
            } else if (owner.playlist.matches(servicePlaylist)) {
                // Service has playlist, and we have same playlist
                // Set our playlist to the one used by service, so we have same selections
                owner.playlist = servicePlaylist;
                owner.audioService.refreshPlaylist();
                owner.audioService.setPlayOrder(Audio73255.syncSelection());
                // Ensure adapter is updated
                final PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                // When there is no list adapter, only the playlist field is switched.
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The list view is filled only while needsInitialLoad is set.
            if (owner.needsInitialLoad) {
                // Load list view with our playlist
                owner.updateListAdapter(owner.getListView());
                // Ensure list item for selected item is visible
                owner.setListSelection();
            }
        }
        // The toolbar is refreshed on every connect, even without a playlist.
        owner.updatePlayPauseButtons(owner.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService still holds the last instance.
        owner.serviceBound = false;
    }
}
