package com.teldelor.aghajorje;

/**
 * Shows dialog 2 with only the track's title and URL; every other info field is emptied.
 */
final class ResetPlaybackRunnable implements Runnable {
   final PlaybackActivity player;
   final AudioItem track;

   ResetPlaybackRunnable(PlaybackActivity player, AudioItem track) {
      this.player = player;
      this.track = track;
   }

   public final void run() {
      this.player.removeDialog(3);
      PlaybackActivity.resetInfoState(this.player);
      // Here setInfoVisible runs before the fields are set, unlike the listeners.
      PlaybackActivity.setInfoVisible(this.player);
      this.player.trackInfoTitle = this.track.getTitle();
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
      this.player.trackInfoShoutcast = "";
      this.player.trackUrl = this.track.getUrl();
      PlaybackActivity.applyInfoFields(this.player);
      this.player.showingTrackInfo = true;
      this.player.showDialog(2);
   }
}
