package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the alternate activity to the playback service and reconciles the two playlists.
 */
final class LegacyPlaybackServiceConnection implements ServiceConnection {
   final AlternatePlaybackActivity player;

   LegacyPlaybackServiceConnection(AlternatePlaybackActivity player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) {
      this.player.audioService = (AudioService)((ServiceBinder)service).getService();
      this.player.serviceConnected = true;
      this.player.updateSeekBar();
      AlternatePlaybackActivity.refreshDisplay();
      // A service left paused is shown as paused at once.
      if (this.player.audioService.getState() == PlaybackState.Paused) {
         AlternatePlaybackActivity.showPausedState(this.player);
      }

      if (this.player.playlist != null && this.player.audioService != null) {
         Playlist servicePlaylist = this.player.audioService.getPlaylist();
         // A non-empty service playlist is adopted only when it matches ours; then the activity
         // and adapter share the service's instance. A non-matching one is left alone.
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            if (this.player.playlist.matches(servicePlaylist)) {
               this.player.playlist = servicePlaylist;
               this.player.audioService.refresh();
               this.player.audioService.setPlayOrder(AlternatePlaybackActivity.currentPlayOrder());
               AlternatePlaybackActivity.currentPlayOrder();
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.player.getListAdapter();
               if (listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // With no or an empty service playlist, the activity's playlist is handed to the
            // service.
            this.player.audioService.setPlaylist(this.player.playlist);
            this.player.audioService.refresh();
            this.player.audioService.setPlayOrder(AlternatePlaybackActivity.currentPlayOrder());
         }

         AlternatePlaybackActivity.currentPlayOrder();
         // List and display positions are restored only after the playlists agree.
         if (this.player.restoreListPosition) {
            AlternatePlaybackActivity.restoreListState(this.player);
            AlternatePlaybackActivity.restoreDisplayState(this.player);
         }
      }

      AlternatePlaybackActivity.updatePlaybackUi(this.player);
   }

   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag changes; audioService keeps its reference.
      this.player.serviceConnected = false;
   }
}
