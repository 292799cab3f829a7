/*
 * Turns playback broadcasts from the audio service into updates of the activity's title, transport
 * buttons, seek bar, time label and progress timer. Broadcasts are acted on only while the
 * activity's playlist is the one the service holds; otherwise each one is dropped. The receiver
 * reads and writes the activity's fields directly, so any of them may be null, and each is checked
 * before use.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// ------------- Broadcast Receiver that will process messages from
// AudioService
public class Audio73255$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio73255 activity;

	public Audio73255$AudioServiceReceiver(Audio73255 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		boolean playing = activity.isPlayingPlaylist();

		if (playing)
		{
			if ("com.teldelor.aghajorje.broadcast.STATE_CHANGED".equals(action))
			{
				String strPlaybackState = intent.getStringExtra("com.teldelor.aghajorje.extra.STATE");

				// The extra must hold an exact PlaybackState name; valueOf throws for an unknown
				// or missing one.
				PlaybackState state = PlaybackState.valueOf(strPlaybackState);

				switch (state)
				{
					case Preparing:
					{
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());

						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();

						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);

						activity.setCurrentTime("0:00");
						break;
					}
					case Paused:
					{
						activity.updatePlayPauseButtons(false);
	
						// Only the paused state starts the timer; the other states stop it.
						if (activity.progressTimer != null)
							activity.progressTimer.start();

						break;
					}
					case Playing:
					{
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();

						break;
					}
					case Stopped:
					{
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTimer();

						// The title is cleared unless it already shows the no-track text.
						if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");

						break;
					}
				}

				// Runs after every state change so the list rows redraw for the new state.
				BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
					
				if (baseAdapter != null)
					baseAdapter.notifyDataSetChanged();
			}
			else if ("com.teldelor.aghajorje.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// Defaults to 0; the same value drives the bar and, once formatted, the time
					// label.
					int position = intent.getIntExtra("com.teldelor.aghajorje.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormat.format(position));
				}
			}
			else if ("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.teldelor.aghajorje.extra.NOW_PLAYING_TEXT");

				if (nowPlaying == null || nowPlaying.length() == 0)
					nowPlaying = activity.getString(R.string.no_track);
				else
				{
					// A non-empty text is still blanked when the service has stopped, as in the
					// Stopped case above, unless the title shows the no-track text.
					if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped &&
						activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						nowPlaying = "";
					}
				}

				activity.setTrackTitle(nowPlaying);
			}
			else if ("com.teldelor.aghajorje.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.teldelor.aghajorje.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.teldelor.aghajorje.extra.ERROR_MESSAGE");

				// A null message leaves the title as it is.
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}
}
