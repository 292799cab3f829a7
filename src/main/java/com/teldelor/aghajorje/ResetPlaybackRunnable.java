/*
 * Shows the info dialog for one track using only its title and detail. It removes dialog 3, resets
 * info state and shows the info views, blanks artist, album, year and status text, applies the
 * fields, sets showingTrackInfo and calls showDialog(2).
 */
package com.teldelor.aghajorje;

final class ResetPlaybackRunnable implements Runnable {
   final Audio73261 player;
   final AudioItem track;

   ResetPlaybackRunnable(Audio73261 player, AudioItem track) {
      this.player = player;
      this.track = track;
   }

   public final void run() {
      this.player.removeDialog(3);
      this.player.resetInfoState();
      this.player.setInfoVisible();
      this.player.trackInfoTitle = this.track.getTitle();
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
      this.player.trackInfoShoutcast = "";
      this.player.trackInfoDescription = this.track.getDetail();
      this.player.applyInfoFields();
      this.player.showingTrackInfo = true;
      this.player.showDialog(2);
   }
}
