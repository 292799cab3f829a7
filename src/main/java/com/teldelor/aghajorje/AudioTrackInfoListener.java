/*
 * Fills the track info fields of an Audio73255 from a looked-up TrackInfo plus the item it was
 * requested for, then opens dialog 2. The fields are all written before populateTrackInfo and
 * updateTrackInfoViews run, so those calls see the new values.
 */
package com.teldelor.aghajorje;

/**
 * Receives track info and shows it in the track info dialog of Audio73255.
 */
final class AudioTrackInfoListener implements TrackInfoListener2 {
    final Audio73255 activity;
    final AudioItem item;

    AudioTrackInfoListener(Audio73255 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo info) {
        activity.removeDialog(3);
        activity.resetTrackInfoTask();
        activity.trackInfoTitle = item.getTitle();

        // A null info leaves artist, album and year as empty strings rather than null; title and
        // description always come from the item.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDetail();
        activity.populateTrackInfo();
        activity.showingTrackInfo = true;
        activity.updateTrackInfoViews();
        activity.showDialog(2);
    }
}
