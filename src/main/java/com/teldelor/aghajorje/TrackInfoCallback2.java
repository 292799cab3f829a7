/*
 * Fills Audio73260's track info fields from a lookup result and the item, then shows dialog 2.
 * Before that it removes dialog 3 and resets the lookup task.
 */
package com.teldelor.aghajorje;

/**
 * Receives track info and shows it in the track info dialog of Audio73260
 */
final class TrackInfoCallback2 implements TrackInfoListener2 {

	final Audio73260 player;
	final AudioItem item;

	TrackInfoCallback2(final Audio73260 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	/**
	 * info may be null; artist, album and year then become empty strings. Title and details always
	 * come from the item.
	 */
	@Override
	public final void onTrackInfoReceived(final TrackInfo info) {
		// Dismiss progress dialog (attached to activity lifecycle)
		player.removeDialog(3);
		
		player.resetTrackInfoTask();
		
		player.trackInfoTitle = item.getTitle();
		
		if (info != null) {
			// Got file-level info
			player.trackInfoArtist = info.getArtist();
			// TrackInfo.empty() is not null, so it takes this branch and copies its null artist,
			// album and year.
			player.trackInfoAlbum = info.getAlbum();
			player.trackInfoYear = info.getYear();
		}
		else {
			// No file-level info available
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		// This callback never fills trackInfoShoutcast.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDetail();
		
		// Runs only after all six track info fields are set.
		player.populateTrackInfo();
		
		// Allow main dialog to show again
		player.showingTrackInfo = true;
		
		player.updateTrackInfoViews();
		
		// Show main dialog
		player.showDialog(2);
	}
	
}
