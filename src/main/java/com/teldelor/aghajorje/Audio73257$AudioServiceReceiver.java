/*
 * Updates the owning Audio73257 screen from the player's broadcasts, but only while
 * isPlayingPlaylist holds, so broadcasts about any other playlist are dropped. STATE_CHANGED
 * switches the play and pause buttons, seek bar, time text and blinking. POSITION_CHANGED moves
 * the seek bar, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. After each state change
 * the list adapter is told to redraw its rows. The screen registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio73257$AudioServiceReceiver extends BroadcastReceiver {
	final Audio73257 activity;

	public Audio73257$AudioServiceReceiver(Audio73257 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The player reports on whatever playlist it holds, so nothing here changes unless that
		// playlist matches the screen's.
		if (activity.isPlayingPlaylist()) {
			if ("com.teldelor.aghajorje.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.teldelor.aghajorje.extra.STATE");
				// valueOf throws when the state extra is missing or names no PlaybackState.
				switch (PlaybackState.valueOf(state)) {
				// A new track is starting: the title comes from the player, the pause button
				// shows, blinking stops and the position is reset to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(
								activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// The title is blanked after a stop, but a title already showing the no_track
					// text is left as it is.
					if (activity.statusText != null && !activity.statusText.equals(
							activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// updateSeekBar reads the duration and position from the player and schedules the
				// next progress update while it plays.
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				// While paused, the current time blinks until a later state calls showCurrentTime.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.blinkCurrentTime();
					break;
				default:
					break;
				}
				// The adapter is null until refreshList has created it, so the redraw is skipped
				// then.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.teldelor.aghajorje.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0, and the value is shown both on the
					// seek bar and as formatted time text.
					int seekPosition = intent.getIntExtra("com.teldelor.aghajorje.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormat.format(seekPosition));
				}
			} else if ("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.teldelor.aghajorje.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track string. Non-empty text is blanked while the
				// player is stopped and the title is something other than no_track, which matches
				// the Stopped branch above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getPlaybackState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.teldelor.aghajorje.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes are shown through the state broadcasts.
			} else if ("com.teldelor.aghajorje.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.teldelor.aghajorje.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
