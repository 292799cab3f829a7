package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists.
 */
final class PlaybackServiceConnection implements ServiceConnection {
   final PlaybackActivity player;

   PlaybackServiceConnection(PlaybackActivity player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) {
      this.player.audioService = (AudioService)((ServiceBinder)service).getService();
      this.player.serviceConnected = true;
      this.player.updateSeekBar();
      PlaybackActivity.refreshDisplay();
      // A service left paused is shown as paused at once.
      if (this.player.audioService.getState() == PlaybackState.Paused) {
         PlaybackActivity.showPausedState(this.player);
      }

      if (this.player.playlist != null && this.player.audioService != null) {
         Playlist servicePlaylist = this.player.audioService.getPlaylist();
         // A non-empty service playlist is adopted only when it matches ours; then the activity
         // and adapter share the service's instance. A non-matching one is left alone.
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            if (this.player.playlist.matches(servicePlaylist)) {
               this.player.playlist = servicePlaylist;
               this.player.audioService.refresh();
               this.player.audioService.setPlayOrder(PlaybackActivity.currentPlayOrder());
               PlaybackActivity.currentPlayOrder();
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
            this.player.audioService.setPlayOrder(PlaybackActivity.currentPlayOrder());
         }

         PlaybackActivity.currentPlayOrder();
         // List and display positions are restored only after the playlists agree.
         if (this.player.restoreListPosition) {
            PlaybackActivity.restoreListState(this.player);
            PlaybackActivity.restoreDisplayState(this.player);
         }
      }

      PlaybackActivity.updatePlaybackUi(this.player);
   }

   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag changes; audioService keeps its reference.
      this.player.serviceConnected = false;
   }
}
