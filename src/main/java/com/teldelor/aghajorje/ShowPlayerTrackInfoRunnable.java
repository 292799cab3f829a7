/*
 * Opens dialog 2 for an Audio73256 using only the item's title and detail, clearing artist, album,
 * year and stream info.
 */
package com.teldelor.aghajorje;

/**
 * Shows the track info dialog of Audio73256 with the item's own details only.
 */
final class ShowPlayerTrackInfoRunnable implements Runnable {
    final Audio73256 activity;
    final AudioItem item;

    ShowPlayerTrackInfoRunnable(Audio73256 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.resetTrackInfoTask();
        // Views are updated before the new fields are assigned, so this call works with the values
        // left from the previous display.
        activity.updateTrackInfoViews();

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDetail();
        activity.populateTrackInfo();
        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }
}
