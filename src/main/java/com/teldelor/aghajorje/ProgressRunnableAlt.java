package com.teldelor.aghajorje;

/**
 * Updates the seek bar progress and the time display so they follow playback,
 * repeating every second while AudioService is playing.
 */
final class ProgressRunnableAlt implements Runnable {

	final Audio73260 player;

	ProgressRunnableAlt(final Audio73260 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int progress = player.audioService.getPosition();
				
				// -1 means no position. The bar is still set, and the time text goes back to 0:00.
				if (progress != -1) {
					// Player reports a position, update seek bar
					player.seekBar.setProgress(progress);
					
					// Update time
					player.setCurrentTime(TimeFormat.format(progress));
				}
				else {
					// Player does NOT report a position
					player.seekBar.setProgress(progress);
					
					// Reset time
					player.setCurrentTime("0:00");
				}

				// Reschedules itself only while playing. Once paused or stopped, updates end until
				// progressRunnable is posted again.
				if (player.audioService.isPlaying()) {
					// Restart if still playing
					player.seekBar.postDelayed(player.progressRunnable, 1000L);
				}
			}
			else {
				// No seek bar
			}

		}
	}
	
}
