/*
 * Turns the audio service's broadcasts into updates on the Audio73256 screen: the play and pause
 * buttons, seek bar, elapsed time, track title and list rows. The activity creates this receiver
 * in onStart with a filter for five actions and unregisters it in onStop. Every broadcast is
 * dropped unless the activity's playlist matches the one the service holds, so a service playing
 * another list leaves this screen alone. Playback state changes also drive the activity's
 * progressTimer, which is the BlinkRunnable timer built in the activity constructor.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio73256$AudioServiceReceiver extends BroadcastReceiver {
	final Audio73256 activity;
	
	
	public Audio73256$AudioServiceReceiver(Audio73256 activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // This gate comes first, so no action below runs while the service is busy with a
        // different playlist.
        if (this.activity.isPlayingPlaylist()) {
	        if ("com.teldelor.aghajorje.broadcast.STATE_CHANGED".equals(action)) {
    			String stateName =
    				intent.getStringExtra("com.teldelor.aghajorje.extra.STATE");
    			// PlaybackState.valueOf needs the exact constant name, so a missing or unknown
    			// STATE extra makes it throw instead of reaching the default case.
    			switch (PlaybackState.valueOf(stateName)) {
    				case Preparing:
	        	    	// Preparing shows the service's now-playing text and the pause button,
	        	    	// then rewinds the seek bar and the elapsed time to zero for the new
	        	    	// track.
	        	    	if (activity.audioService != null) {
	        	    		this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
	        	    	}

    					this.activity.updatePlayPauseButtons(true);
    					
	        			// progressTimer is stopped only when the current time view exists, and
	        			// the time is then made visible.
	        			if (this.activity.progressTimer != null) {
	        	    		if (this.activity.currentTimeView != null) {
		                    	this.activity.progressTimer.stop();
	        					this.activity.currentTimeView.setVisibility(View.VISIBLE);
	        	    		}
	        			}

	        	    	if (this.activity.seekBar != null) {
           	    	        this.activity.seekBar.setProgress(0);
	        	    	}
			        	this.activity.setCurrentTime("0:00");
    					break;

    		    	case  Stopped:
	        	    	// onStop nulls seekBar, so a Stopped broadcast that arrives afterwards
	        	    	// looks the bar up again before resetting it.
	        	    	if (this.activity.seekBar == null) {
	        	    		this.activity.seekBar =
	        	    			(SeekBar)this.activity.findViewById(R.id.seekbar);
	        	    	}
	        	    	if (this.activity.seekBar != null) {
	        	    		this.activity.seekBar.setProgress(0);
	        	    	}
	        	    	this.activity.setCurrentTime("0:00");

	        	    	this.activity.updatePlayPauseButtons(false);
	        			if (this.activity.progressTimer != null) {
	        	    		if (this.activity.currentTimeView != null) {
		                    	this.activity.progressTimer.stop();
	        					this.activity.currentTimeView.setVisibility(View.VISIBLE);
	        	    		}
	        			}

	        			// The title is blanked on stop unless it already reads no_track, so that
	        			// message stays visible after stopping.
	        			if (this.activity.statusText != null &&
	        				!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
	        	    		this.activity.setTrackTitle("");
	        			}
    					break;

    		    	case  Playing:
	        			// refreshSeekBar reloads the maximum, position and both times from the
	        			// service, and schedules the one-second progress poll while the service is
	        			// playing.
	        			this.activity.refreshSeekBar();

	        			this.activity.updatePlayPauseButtons(true);
	        			if (this.activity.progressTimer != null) {
	        	    		if (this.activity.currentTimeView != null) {
		                    	this.activity.progressTimer.stop();
	        					this.activity.currentTimeView.setVisibility(View.VISIBLE);
	        	    		}
	        			}
    					break;
    				
    		    	case  Paused:
    					// The play button comes back while paused because updatePlayPauseButtons
    					// shows pause only for a playing list.
    					this.activity.updatePlayPauseButtons(false);
	        			if (this.activity.progressTimer != null) {
		                    // Paused is the only state that starts progressTimer.
		                    this.activity.progressTimer.start();
	        			}
    					break;
    				
    		    	default:
    					break;
    			}
        		
    			// The rows are redrawn after every state change so that the adapter can show the
    			// new state on the current track.
    			BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (listAdapter != null) {
                	listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.teldelor.aghajorje.broadcast.POSITION_CHANGED".equals(action)) {
            	// Positions are in the same units as the seek bar maximum, which refreshSeekBar
            	// takes from the service duration; with no seek bar the update is skipped.
            	if (this.activity.seekBar != null) {
	            	int position = intent.getIntExtra(
	            		"com.teldelor.aghajorje.extra.SEEK_POSITION", 0);
        	    	this.activity.seekBar.setProgress(position);
        		    this.activity.setCurrentTime(TimeFormat.format(position));
            	}
            }
	        else if ("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String text = intent.getStringExtra(
            		"com.teldelor.aghajorje.extra.NOW_PLAYING_TEXT");
	        	// An empty or missing text falls back to no_track. A real text is blanked while
	        	// the service is Stopped and the title is not no_track, which keeps the title in
	        	// line with the Stopped case above.
	        	if (text == null || text.length() == 0) {
	        		text = this.activity.getString(R.string.no_track);
	        	}
	        	else if (this.activity.audioService != null &&
	        		this.activity.audioService.getPlaybackState() == PlaybackState.Stopped &&
	        		(this.activity.statusText != null && !
	        		this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                	text = "";
	        	}

        	    this.activity.setTrackTitle(text);
	        }
	        else if ("com.teldelor.aghajorje.broadcast.TRACK_CHANGED".equals(action)) {
	        }
	        else if ("com.teldelor.aghajorje.broadcast.ERROR".equals(action)) {
	        	String details = intent.getStringExtra(
	        		"com.teldelor.aghajorje.extra.ERROR_MESSAGE");
	        	// A broadcast without ERROR_MESSAGE leaves the title unchanged.
	        	if (details != null) {
	        	    this.activity.setTrackTitle(details);
	            }
	        }
        }
    }    
}
