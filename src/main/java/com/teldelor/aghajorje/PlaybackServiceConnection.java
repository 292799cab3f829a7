/*
 * Binds the screen to the playback AudioService and reconciles playlists. On connect it stores the
 * service, refreshes the seek bar and starts the time blink when paused. A matching non-empty
 * service playlist replaces the screen's own object; a null or empty one is replaced by the
 * screen's playlist. The play/pause buttons always finish the sequence.
 */
package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
   final Audio73261 player;

   PlaybackServiceConnection(Audio73261 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) {
      this.player.audioService = (AudioService)((ServiceBinder)service).getService();
      this.player.serviceConnected = true;
      this.player.updateSeekBar();
      if (this.player.audioService.getPlaybackState() == PlaybackState.Paused) {
         this.player.startTimeBlink();
      }

      if (this.player.playlist != null && this.player.audioService != null) {
         Playlist servicePlaylist = this.player.audioService.getPlaylist();
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // If the service holds a different non-empty playlist, neither side is changed.
            if (this.player.playlist.matches(servicePlaylist)) {
               // The screen now shares the service's Playlist instance, and the adapter is pointed
               // at the same object.
               this.player.playlist = servicePlaylist;
               this.player.audioService.refreshPlaylist();
               // Audio73261.firstLaunch is a static field, so it has the same value for all
               // instances.
               this.player.audioService.setPlayOrder(Audio73261.firstLaunch);
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.player.getListAdapter();
               if (listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.player.audioService.setPlaylist(this.player.playlist);
            this.player.audioService.refreshPlaylist();
            this.player.audioService.setPlayOrder(Audio73261.firstLaunch);
         }

         // The list update and display restore happen only on the initial load, and only after the
         // playlists are reconciled.
         if (this.player.initialLoad) {
            this.player.updateList(this.player.getListView());
            this.player.restoreDisplayState();
         }
      }

      this.player.updatePlayPauseButtons(this.player.audioService.isPlaying());
   }

   public final void onServiceDisconnected(ComponentName name) {
      // audioService is not cleared here, only serviceConnected.
      this.player.serviceConnected = false;
   }
}
