/*
 * Turns a stream status for one track into the player's track info fields and shows dialog 2.
 * Dialog 3 is removed and info state is reset first. The title and status text are then built,
 * artist, album and year are cleared, and the description comes from the track's detail. The steps
 * run in order: applyInfoFields, set showingTrackInfo, setInfoVisible, then showDialog.
 */
package com.teldelor.aghajorje;

final class MetadataUpdateListener implements MetadataCallback2 {
   final Audio73261 player;
   final AudioItem track;

   MetadataUpdateListener(Audio73261 player, AudioItem track) {
      this.player = player;
      this.track = track;
   }

   @Override
   public final void onMetadataReceived(StreamStatus status) {
      this.player.removeDialog(3);
      this.player.resetInfoState();
      // StreamStatus.empty() is treated like null: track title only and empty status text.
      if (status != null && status != StreamStatus.empty()) {
         // The platform line separator joins every line of title and status.
         String delim = System.getProperty("line.separator");
         if (status.getStreamTitle().length() > 0) {
            // For example, title Song and stream title Live give Song, a blank line, then Live; an
            // empty stream title leaves just Song.
            this.player.trackInfoTitle = this.track.getTitle() + delim + delim + status.getStreamTitle();
         } else {
            this.player.trackInfoTitle = this.track.getTitle();
         }

         // Five lines: online if getStatus is nonzero, else offline; then current with unique
         // listeners, peak listeners, max listeners and bitrate, each from a formatted string
         // resource.
         this.player.trackInfoShoutcast = ((status.getStatus() != 0 ? this.player.getString(R.string.metadata_status_online) : this.player.getString(R.string.metadata_status_offline)) + delim + this.player.getString(R.string.metadata_current_listeners, status.getCurrentListeners(), status.getUniqueListeners()) + delim + this.player.getString(R.string.metadata_peak_listeners, status.getPeakListeners()) + delim + this.player.getString(R.string.metadata_max_listeners, status.getMaxListeners()) + delim + this.player.getString(R.string.metadata_bitrate, status.getBitrate()));
      } else {
         this.player.trackInfoTitle = this.track.getTitle();
         this.player.trackInfoShoutcast = "";
      }

      // These are assigned after the branch, so they are blank in both cases.
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
      this.player.trackInfoDescription = this.track.getDetail();
      this.player.applyInfoFields();
      this.player.showingTrackInfo = true;
      this.player.setInfoVisible();
      this.player.showDialog(2);
   }
}
