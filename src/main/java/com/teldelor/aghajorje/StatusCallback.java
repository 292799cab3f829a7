/*
 * Receives stream status for a playlist item and fills in the owner's track-info fields. It closes
 * dialog 3, resets the pending task and builds a title and status text. It then clears artist,
 * album and year, refreshes the views and shows dialog 2.
 */
package com.teldelor.aghajorje;

final class StatusCallback implements MetadataCallback2 {
    final Audio73255 owner;
    final AudioItem item;
    StatusCallback(final Audio73255 main, final AudioItem playlistItem) {
        owner = main;
        item = playlistItem;
    }

    @Override
    public final void onMetadataReceived(final StreamStatus streamStatus) {
        owner.removeDialog(3);
        owner.resetTrackInfoTask();
        // Both null and the empty sentinel, compared by identity, fall back to the item title
        // alone with no status text.
        if (streamStatus == null || streamStatus == StreamStatus.empty()) {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            final String separator = System.getProperty("line.separator");
            if (streamStatus.getStreamTitle().length() > 0) {
                // For example, title "Radio" and stream title "Song" give "Radio", a blank line,
                // then "Song".
                owner.trackInfoTitle = item.getTitle() + separator + separator + streamStatus.getStreamTitle();
            } else {
                // No stream name info, just show basic info
                owner.trackInfoTitle = item.getTitle();
            }
            // Stream cast info
            owner.trackInfoShoutcast = (streamStatus.getStatus() != 0 ?
                    owner.getString(R.string.metadata_status_online)
                    : owner.getString(R.string.metadata_status_offline)) + separator
                    + owner.getString(R.string.metadata_current_listeners, streamStatus.getCurrentListeners(),
                            streamStatus.getUniqueListeners())
                    + separator + owner.getString(R.string.metadata_peak_listeners, streamStatus.getPeakListeners())
                    + separator + owner.getString(R.string.metadata_max_listeners, streamStatus.getMaxListeners())
                    + separator + owner.getString(R.string.metadata_bitrate, streamStatus.getBitrate());
        }
        // Track info
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        // In both branches the item's detail becomes the description, and any status text goes
        // only into trackInfoShoutcast.
        owner.trackInfoDescription = item.getDetail();
        owner.populateTrackInfo();
        owner.showingTrackInfo = true;
        owner.updateTrackInfoViews();
        owner.showDialog(2);
    }
}
