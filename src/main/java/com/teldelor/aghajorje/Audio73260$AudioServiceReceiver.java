/*
 * Copies AudioService broadcasts onto an Audio73260 screen. State changes update the play/pause
 * buttons, the elapsed-time blink, the seek bar and the list rows. Position updates move the seek
 * bar and the elapsed time. Now-playing text and error messages replace the track title. It calls
 * the activity's package-private fields and methods directly, so it must only receive while that
 * activity's views exist: the activity registers it in onStart and unregisters it in onStop.
 * Broadcasts that arrive while the service plays some other playlist are dropped.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio73260$AudioServiceReceiver extends BroadcastReceiver {
	final Audio73260 audioActivity;

	public Audio73260$AudioServiceReceiver(Audio73260 audioItemActivity) {
		super();
		audioActivity = audioItemActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Every action is gated here, so a service playing another screen's playlist never moves
		// this screen's controls.
		if (!audioActivity.isPlayingPlaylist())
			return;

		if ("com.teldelor.aghajorje.broadcast.STATE_CHANGED".equals(action)) {
			final String stateName = intent.getStringExtra("com.teldelor.aghajorje.extra.STATE");

			// The STATE extra must be the name of a PlaybackState constant; valueOf throws on any
			// other string.
			PlaybackState playbackState = PlaybackState.valueOf(stateName);
			switch (playbackState) {
				// Preparing means a new track is starting: take its title from the service, show
				// pause and zero the position before any POSITION_CHANGED arrives.
				case Preparing:
					if (audioActivity.audioService != null)
						audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
					audioActivity.updatePlayPauseButtons(true);
					audioActivity.stopTimeBlink();
					if (audioActivity.seekBar != null)
						audioActivity.seekBar.setProgress(0);
					audioActivity.setCurrentTime("0:00");
					break;
				case Paused:
					audioActivity.updatePlayPauseButtons(false);
					audioActivity.startTimeBlink();
					break;
				case Playing:
					audioActivity.updateSeekBar();
					audioActivity.updatePlayPauseButtons(true);
					audioActivity.stopTimeBlink();
					break;
				case Stopped:
					audioActivity.resetSeekBar();
					audioActivity.updatePlayPauseButtons(false);

					audioActivity.stopTimeBlink();

					// The title is cleared on stop unless it already shows the no_track text, so
					// that placeholder stays in place.
					if (audioActivity.statusText != null &&
						!audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))
						audioActivity.setTrackTitle("");
					break;
				default:
					break;
			}

			// Rows are redrawn after every state change so the current-track marking follows play,
			// pause and stop.
			BaseAdapter adapter = (BaseAdapter)audioActivity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.teldelor.aghajorje.broadcast.POSITION_CHANGED".equals(action)) {
			if (audioActivity.seekBar != null) {
				// The value is milliseconds; it is used raw as seek-bar progress, whose max
				// updateSeekBar sets to the track duration, and formatted for the time label.
				int msec = intent.getIntExtra("com.teldelor.aghajorje.extra.SEEK_POSITION", 0);
				audioActivity.seekBar.setProgress(msec);
				audioActivity.setCurrentTime(TimeFormat.format(msec));
			}
		}
		else if ("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String status = intent.getStringExtra("com.teldelor.aghajorje.extra.NOW_PLAYING_TEXT");
			// An empty text falls back to no_track. A non-empty text received while the service is
			// stopped blanks the title instead, matching the Stopped branch above.
			if (status == null || status.length() == 0)
				status = audioActivity.getString(R.string.no_track);
			else if (audioActivity.audioService != null &&
				audioActivity.audioService.getPlaybackState() == PlaybackState.Stopped &&
				audioActivity.statusText != null &&
				!audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))
				status = "";

			audioActivity.setTrackTitle(status);
		}
		else if ("com.teldelor.aghajorje.broadcast.TRACK_CHANGED".equals(action)) {
		}
		else if ("com.teldelor.aghajorje.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.teldelor.aghajorje.extra.ERROR_MESSAGE");
			if (errorMessage != null)
				audioActivity.setTrackTitle(errorMessage);
		}
	}
}
