package com.teldelor.aghajorje;

/**
 * Shows the track info dialog with only the item's title and details.
 */
final class TrackInfoRunnable implements Runnable {
	
	final Audio73257 player;
	final AudioItem item;

	TrackInfoRunnable(final Audio73257 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	/**
	 * Used without any lookup result. All metadata fields are cleared, leaving only the item's
	 * title and details.
	 */
	@Override
	public final void run() {
		// Remove any previous instance of progress dialog (attached to activity lifecycle)
		player.removeDialog(3);
		
		player.resetTrackInfoTask();
		
		player.updateTrackInfoViews();
		
		player.trackInfoTitle = this.item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDetail();
		
		player.populateTrackInfo();
		
		// Allow main dialog to show again
		player.showingTrackInfo = true;

		// Show main dialog
		player.showDialog(2);
	}

}
