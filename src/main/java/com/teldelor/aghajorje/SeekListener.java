package com.teldelor.aghajorje;

import android.widget.SeekBar;

/**
 * Listens for user input on the seek bar and updates audio playback
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio73257 player;

	SeekListener(final Audio73257 player) {
		this.player = player;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act. setProgress calls from the progress updater also reach this
		// callback, with fromUser false.
		if (fromUser) {
			if (player.audioService != null) {
				// The time label follows the thumb even when another playlist is playing; only the
				// seek is skipped.
				if (player.isPlayingPlaylist()) {
					// Tell AudioService to skip to the corresponding spot in the audio
					player.audioService.seekTo(progress);
				}

				// Update current time display
				player.setCurrentTimeText(TimeFormat.format(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
	
}
