/*
 * Turns the playback service's broadcasts into updates of the owning Audio73261 screen, calling
 * its package-visible update methods and fields directly. Every broadcast is dropped unless
 * isPlaybackActive() holds, meaning a bound service is playing a playlist that matches the
 * screen's. A state change adjusts the play and pause buttons, the elapsed-time blink, the
 * progress and the title, then redraws the list. Position, now-playing text and error broadcasts
 * each update one part of the controls. The activity registers an instance in onStart and
 * unregisters it in onStop.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio73261$AudioServiceReceiver
extends BroadcastReceiver
{
    final Audio73261 activity;

    public Audio73261$AudioServiceReceiver(Audio73261 audio73261)
    {
        super();
        this.activity = audio73261;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts that arrive before the service is bound, or that concern another playlist
        // than the screen's, change nothing here.
        if (this.activity.isPlaybackActive())
        {
            if ("com.teldelor.aghajorje.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.teldelor.aghajorje.extra.STATE");
                // Enum.valueOf throws on a null or unrecognised name, so each state broadcast has
                // to carry the state extra as an exact PlaybackState name.
                switch (PlaybackState.valueOf(state))
                {
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startTimeBlink();
                        break;
                    case Stopped:
                        this.activity.resetProgress();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTimeBlink();
                        // After a stop, a title showing anything but the no-track text is blanked;
                        // a title already reading no-track is kept.
                        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                        {
                            this.activity.setTrackTitle("");
                            break;
                        }
                        break;
                    case Preparing:
                        if (this.activity.audioService != null)
                        {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        if (this.activity.seekBar != null)
                        {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // Runs for every state, including ones the switch ignores, so list rows that
                // depend on playback state are redrawn.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null)
                {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.teldelor.aghajorje.broadcast.POSITION_CHANGED".equals(action))
            {
                if (this.activity.seekBar != null)
                {
                    // A missing extra is read as position 0, which puts both the seek bar and the
                    // elapsed time back at the start.
                    int position = intent.getIntExtra("com.teldelor.aghajorje.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    String time = TimeFormat.format(position);
                    this.activity.setCurrentTime(time);
                }
            }
            else if ("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.teldelor.aghajorje.extra.NOW_PLAYING_TEXT");
                // Empty or absent text falls back to the no-track string. Non-empty text that
                // arrives while the service is stopped is replaced by an empty title, unless the
                // title already reads no-track.
                if ((nowPlaying == null) || (nowPlaying.length() == 0))
                {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }
                else if ((this.activity.audioService != null) && (this.activity.audioService.getPlaybackState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                {
                    nowPlaying = "";
                }
                this.activity.setTrackTitle(nowPlaying);
            }
            else if ("com.teldelor.aghajorje.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.teldelor.aghajorje.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.teldelor.aghajorje.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // A broadcast without a message leaves the current title in place.
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
