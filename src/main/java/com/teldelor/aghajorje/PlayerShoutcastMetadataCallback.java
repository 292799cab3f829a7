/*
 * Builds the track info of an Audio73257 from stream status metadata and opens dialog 2. A usable
 * status adds the stream title under the item title and a block of status, listener and bitrate
 * lines; otherwise only the item's title and detail are shown. Artist, album and year are cleared
 * in both cases.
 */
package com.teldelor.aghajorje;

/**
 * Receives stream metadata and shows it in the track info dialog of Audio73257.
 */
final class PlayerShoutcastMetadataCallback implements MetadataCallback2 {
    final Audio73257 activity;
    final AudioItem item;

    PlayerShoutcastMetadataCallback(Audio73257 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamStatus status) {
        activity.removeDialog(3);
        activity.resetTrackInfoTask();

        // Both null and the StreamStatus.empty() instance take the plain branch below.
        if (status != null && status != StreamStatus.empty()) {
            String nl = System.getProperty("line.separator");

            // Example: item title A with stream title B gives A, a blank line, then B; an empty
            // stream title leaves just A.
            if (status.getStreamTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + nl + nl
                    + status.getStreamTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status counts as online, zero as offline.
            String statusText = status.getStatus() != 0
                ? activity.getString(R.string.metadata_status_online)
                : activity.getString(R.string.metadata_status_offline);

            // Five lines, one per string resource, joined by the platform line separator with none
            // after the bitrate line.
            activity.trackInfoShoutcast = statusText + nl
                + activity.getString(R.string.metadata_current_listeners,
                    status.getCurrentListeners(), status.getUniqueListeners()) + nl
                + activity.getString(R.string.metadata_peak_listeners, status.getPeakListeners()) + nl
                + activity.getString(R.string.metadata_max_listeners, status.getMaxListeners()) + nl
                + activity.getString(R.string.metadata_bitrate, status.getBitrate());

        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDetail();
        activity.populateTrackInfo();
        activity.showingTrackInfo = true;
        activity.updateTrackInfoViews();
        activity.showDialog(2);
    }
}
