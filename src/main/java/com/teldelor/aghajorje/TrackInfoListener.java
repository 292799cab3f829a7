package com.teldelor.aghajorje;

/**
 * Fills the track info from tag data and shows dialog 2; stream status text is always cleared.
 */
final class TrackInfoListener implements TrackInfoListener2 {
   final PlaybackActivity player;
   final AudioItem track;

   TrackInfoListener(PlaybackActivity player, AudioItem track) {
      this.player = player;
      this.track = track;
   }

   @Override
   public final void onTrackInfoReceived(TrackInfo info) {
      this.player.removeDialog(3);
      PlaybackActivity.resetInfoState(this.player);
      this.player.trackInfoTitle = this.track.getTitle();
      // A null info leaves artist, album and year empty while the title still comes from the
      // track.
      if (info != null) {
         this.player.trackInfoArtist = info.getArtist();
         this.player.trackInfoAlbum = info.getAlbum();
         this.player.trackInfoYear = info.getYear();
      } else {
         this.player.trackInfoArtist = "";
         this.player.trackInfoAlbum = "";
         this.player.trackInfoYear = "";
      }

      this.player.trackInfoShoutcast = "";
      this.player.trackUrl = this.track.getUrl();
      PlaybackActivity.applyInfoFields(this.player);
      this.player.showingTrackInfo = true;
      PlaybackActivity.setInfoVisible(this.player);
      this.player.showDialog(2);
   }
}
