package com.teldelor.aghajorje;

/**
 * Receives the stream status and shows it in the track info dialog
 */
final class StreamInfoCallback implements MetadataCallback2 {

	final Audio73260 player;
	final AudioItem item;

	StreamInfoCallback(final Audio73260 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(final StreamStatus info) {
		// Dismiss progress dialog (attached to activity lifecycle)
		player.removeDialog(3);

		player.resetTrackInfoTask();
		
		// Both null and the StreamStatus.empty() instance count as no info. != compares
		// references, so only that exact instance is treated as empty.
		if (info != null && info != StreamStatus.empty()) {
			// Create multi-line display for stream info
			String br = System.getProperty("line.separator");
			
			// Got title from stream
			if (info.getStreamTitle().length() > 0) {
				player.trackInfoTitle = item.getTitle() + br + br + info.getStreamTitle();
			}
			// No streaming title available
			else {
				player.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder buffer = new StringBuilder();
			// Any non-zero stream status reads as online.
			buffer.append(info.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline));
			buffer.append(br);
			buffer.append(player.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
			buffer.append(br);
			buffer.append(player.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
			buffer.append(br);
			buffer.append(player.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
			buffer.append(br);
			buffer.append(player.getString(R.string.metadata_bitrate, info.getBitrate()));
			player.trackInfoShoutcast = buffer.toString();
		}
		else {
			// No stream info available
			player.trackInfoTitle = item.getTitle();
			player.trackInfoShoutcast = "";
		}
		
		// Streams have no file-level info
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoDescription = item.getDetail();
		
		player.populateTrackInfo();
		
		// Allow main dialog to show again
		player.showingTrackInfo = true;
		
		player.updateTrackInfoViews();

		// Show main dialog
		player.showDialog(2);
	}
	
}
