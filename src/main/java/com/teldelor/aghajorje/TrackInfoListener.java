/*
 * Fills the player's track info from a TrackInfo result for one track and shows dialog 2, after
 * removing dialog 3 and resetting info state. The title and description always come from the track
 * itself, and the status text is always empty.
 */
package com.teldelor.aghajorje;

final class TrackInfoListener implements TrackInfoListener2 {
   final Audio73261 player;
   final AudioItem track;

   TrackInfoListener(Audio73261 player, AudioItem track) {
      this.player = player;
      this.track = track;
   }

   @Override
   public final void onTrackInfoReceived(TrackInfo info) {
      this.player.removeDialog(3);
      this.player.resetInfoState();
      this.player.trackInfoTitle = this.track.getTitle();
      // A null info leaves artist, album and year as empty strings rather than null.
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
      this.player.trackInfoDescription = this.track.getDetail();
      // All fields are assigned before applyInfoFields runs, and the dialog is shown last.
      this.player.applyInfoFields();
      this.player.showingTrackInfo = true;
      this.player.setInfoVisible();
      this.player.showDialog(2);
   }
}
