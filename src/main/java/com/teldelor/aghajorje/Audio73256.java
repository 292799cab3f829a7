/*
 * Lists a fixed set of audio tracks, controls playback through a bound AudioService, and offers
 * per-track actions on long press: ringtone, notification and alarm sounds, sharing, track info,
 * and cache download or deletion. Commands go out as startService intents built from the service's
 * action strings. Playback state comes back through Audio73256$AudioServiceReceiver, which calls
 * refreshSeekBar, updatePlayPauseButtons, setTrackTitle and setCurrentTime. When the track arrays
 * are expandable, Audio73256_PlaylistManager loads or expands the playlist into a JSON file and
 * Audio73256$PlaylistManagerReceiver delivers it; otherwise onCreate builds the list directly.
 * Shuffle and repeat live in shared preferences and are copied into the playlist and the service,
 * and onStart binds and registers what onStop releases.
 */
package com.teldelor.aghajorje;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio73256 extends SherlockListActivity implements View.OnClickListener {

	static boolean debugFlag = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	
    /**
     * Holds the list's scroll state from onRestoreInstanceState until onResume applies it to the
     * ListView and clears it.
     */
    private Parcelable listState;
    
    /**
     * Scroll offset of the track info dialog, saved under TrackInfoScrollY only while that dialog
     * is showing.
     */
    int scrollY;
    
    /**
     * The trackInfo* strings are filled by the track info lookup, shown by onPrepareDialog(2) and
     * carried across recreation in the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * onPrepareDialog(2) fills the dialog only when this is true; onCreate restores it from
     * ShowingTrackInfo.
     */
    boolean showingTrackInfo;
    
    /**
     * The lookup started by onPrepareDialog(3); onDestroy cancels it and resetTrackInfoTask clears
     * it.
     */
    TrackInfoTask infoTask;
    
    /**
     * The last text passed to setTrackTitle, kept even when no title view exists. It is saved as
     * StatusText so the title survives recreation, and both receivers compare it with no_track.
     */
    String statusText;
    
    /**
     * The list this screen shows; the playlist receiver replaces it with each loaded or expanded
     * list.
     */
    Playlist playlist;
    
    /**
     * onDestroy nulls this, and most callers check it for null before use.
     */
    AudioService audioService;
    
    CacheStore playlistLoader;
    
    /**
     * True when Playlist.isExpandable says the track arrays must be expanded. It picks the
     * load-or-expand path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    
    /**
     * Added to each list position before that position is used as a playlist index.
     */
    private int listOffset;
    
    private Audio73256$AudioServiceReceiver audioReceiver;
    
    private Audio73256$SetRingtoneReceiver ringtoneReceiver;
    
    //
    // Whether the refresh action is shown in the options menu.
    //
    private boolean needRefreshAction;
    
    //
    // Starts the refresh progress indicator once the refresh menu item exists,
    // in case its state is known before onCreateOptionsMenu() is called.
    //
    private boolean startProgressWhenReady;
    
    /**
     * Non-null only after onCreateOptionsMenu has kept the refresh item; showRefreshProgress puts
     * the spinner on it.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Found lazily by setCurrentTime; the service receiver stops progressTimer only once this
     * exists.
     */
    TextView currentTimeView;
    
    private TextView totalTimeView;
    
    private TextView trackTitleView;
    
    private ImageView backgroundImage;
    
    private Audio73256$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * True only for a create without saved state. bindListAdapter uses it for a single auto-play
     * decision and then clears it.
     */
    boolean firstLoad;
    
    /**
     * These four flags are set true in the constructor and gate both the context menu entries and
     * their handlers.
     */
    private boolean ringtoneAllowed;
    
    private boolean notificationAllowed;
    
    private boolean alarmAllowed;
    
    private boolean shareAllowed;
    
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareMenuVisible;
    
    /**
     * Found in onCreate and looked up again lazily by updatePlayPauseButtons; only one of the two
     * is visible at a time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlaybackMode playbackType;
    
    /**
     * A single Toast reused by showToast, so rapid mode changes replace its text instead of
     * queueing new toasts.
     */
    private Toast toast;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    
    /**
     * True while a bind to AudioCacheService is held or still connecting; onStop unbinds and
     * clears it.
     */
    boolean cacheBound;
    
    /**
     * The item whose track info is being fetched. The Track info menu action sets it,
     * onPrepareDialog(3) reads it, and it is saved under GettingTrackInfo so the lookup restarts
     * after recreation.
     */
    AudioItem pendingItem;
    
    //
    // Set to true if service is bound.
    //
    boolean serviceBound;
    
    /**
     * Set when bindService is called for the audio service, so onStart does not bind twice and
     * onStop can release a bind that is still connecting.
     */
    private boolean bindRequested;
    
    /**
     * onStop nulls this and refreshSeekBar finds it again.
     */
    SeekBar seekBar;
    
    /**
     * Built around BlinkRunnable. The service receiver starts it on Paused and stops it on the
     * other states once the time view exists.
     */
    ProgressTimer progressTimer;

    //
	// A task that polls the audio player every second for position in track.
    //
    Runnable progressRunnable;
    
    /**
     * -1 means not read yet; onCreate then asks ActionBarHelper for the theme index.
     */
    int themeId;
    
    /**
     * Inflated by onCreateDialog(2) and read by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    
    boolean blinkVisible;
    
    /**
     * Created with the activity, so it posts track info results to the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    
    private ServiceConnection audioServiceConnection;
    
    /**
     * Null until the cache connection sets it. When it is null, the download and delete actions
     * send intents to AudioCacheService instead.
     */
    AudioCacheService cacheService;
	
    private ServiceConnection cacheServiceConnection;
    
    /**
     * onStop cancels and drops this.
     */
    private PlayerCacheStatusTask loadTask;
    
    /**
     * Sets the defaults before onCreate runs: theme not yet read, stream playback, every track
     * action allowed, and no service bound. The connections and runnables receive this activity so
     * that their callbacks can reach its fields.
     */
    public Audio73256() {
    	themeId = -1;
    	playbackType = PlaybackMode.STREAM;
    	toast = null;
    	serviceBound = false;
    	bindRequested = false;
    	ringtoneAllowed = true;
    	notificationAllowed = true;
    	alarmAllowed = true;
    	shareAllowed = true;
    	shareMenuVisible = true;
        blinkVisible = false;
        audioServiceConnection = new PlayerServiceConnection2(this);
        cacheServiceConnection = new CacheServiceConnection2(this);
    	progressTimer = new ProgressTimer(new BlinkRunnable(this));
    	progressRunnable = new ProgressUpdateRunnable(this);
    }
    
    /**
     * Builds the listening_to text for an item. A titled item gets its title plus a parenthesised
     * list of whichever album, artist and year are present, plus the URI when the item shares it.
     * An untitled item gets only its URI. For example, title "A", no album, artist "B" and year
     * "1999" give "A (B, 1999)".
     */
    private String describeItem(AudioItem item) {
	    String text = "";
	    
	    if (item != null) {
	    	text = item.getTitle();
			// Without a title, album, artist and year are skipped and the URI is used, or an empty
			// string if there is no URI.
			if (text == null || text.length() <= 0) {
				text = item.getUri();
				if (text == null || text.length() <= 0) {
					text = "";
				}
				else {
					text = item.getUri();
				}
			}
			else { 
			    String album = item.getAlbum();
			    String artist = item.getArtist();
			    String year = item.getYear();
			    
			    boolean albumOk = album != null && album.length() > 0;
			    boolean artistOk = artist != null && artist.length() > 0;
			    boolean yearOk = year != null && year.length() > 0;
			    
		    	//
		    	// If there's album, artist or year, show it.
		    	//
		    	if (albumOk || artistOk || yearOk) {
		    		// Parts are joined with ", " in album, artist, year order, so whichever part
		    		// is present first gets no leading comma.
		    		text += " (";
		    		
					if (albumOk) {
						text += album;
					    if (artistOk) {
					    	text += ", " + artist;
					    }
					    if (yearOk) {
					    	text += ", " + year;
					    }
					}
					else if (artistOk) {
						text += artist;
					    if (yearOk) {
					    	text += ", " + year;
					    }
					}
					else if (yearOk) {
						text += year;
					}
					
					text += ")";
				}
		    	
		    	// The shared URI is added only for titled items, after a space when text precedes
		    	// it.
		    	if (item.isUriShared()) {
		    		if (text.length() > 0) {
		    			text += " ";
		    		}
		    		text += item.getUri();
		    	}
		    }
	    }
		
		return getString(R.string.listening_to, text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public void onBackPressed() {
		// LaunchManager is told before the default handling finishes the activity.
		LaunchManager.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this screen's list before the play intent, so TRACK_INDEX
					// refers to this list; the index is 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null,
    	                this, audioService.getClass());
    				intent.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX",
    					playlist != null ? playlist.getCurrentIndex() : 0);
    				intent.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 0);
    				startService(intent);
				}
		    }
		    else if (id == R.id.pause) {
    			if (audioService != null) {
    				Intent intent = new Intent(audioService.getPauseAction(), null,
    	                this, audioService.getClass());
    				startService(intent);
    			}
    	    }
    	    else if (id == R.id.stop) {
    			if (audioService != null) {
    				Intent intent = new Intent(audioService.getStopAction(), null,
    	                this, audioService.getClass());
    				startService(intent);
    			}
    	    }
    	    else if (id == R.id.prev) {
    	    	// When the service is on this list, previous and next go to the service. Otherwise
    	    	// only the local current index moves and the rows are redrawn, and nothing starts
    	    	// playing.
    	    	boolean playingList = isPlayingPlaylist();
    	    	if (playingList) {
    				if (audioService != null) {
	    				Intent intent = new Intent(audioService.getPreviousAction(), null,
	    	                this, audioService.getClass());
	    				startService(intent);
    	    		}
    	    	}
    	    	else {
    	    		if (playlist != null) {
    	    			playlist.previous();

    	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
    	    		}
    	    		else {
    	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	    		}
    	    	}
    	    }
    	    else if (id == R.id.next) {
    	    	boolean playingList = isPlayingPlaylist();
    	    	if (playingList) {
    				if (audioService != null) {
    					Intent intent = new Intent(audioService.getNextAction(), null,
    		                this, audioService.getClass());
    					startService(intent);
    	    		}
    	    	}
    	    	else {
    	    		if (playlist != null) {
    	    			playlist.next(PlaylistAdvanceReason.MANUAL);

    	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
    	    		}
    	    		else {
    	        	    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	    		}
    	    	}
    	    }
    	    else if (id == R.id.indicator_shuffle_box) {
       	        // The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast for the
       	        // new state.
       	        PlayOrder playlistMode = getPlaylistMode();
       	        if (playlistMode == PlayOrder.SEQUENTIAL) {
       	        	setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
       	        }
       	        else {
       	        	setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
       	        }
    	    }
    	    else if (id == R.id.indicator_repeat_box) {
       	        // Each tap on the repeat box steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
       	        // with a toast for each step.
       	        RepeatMode mode = getRepeatMode();
       	        switch (mode) {
       	        	case OFF:
       	        		setRepeatMode(RepeatMode.ONE_TRACK,
       	        			getString(R.string.repeating_current_song));
       	        		break;
       	        	case ONE_TRACK:
       	        		setRepeatMode(RepeatMode.ALL_TRACKS,
       	        			getString(R.string.repeating_all_songs));
       	        		break;
       	        	case ALL_TRACKS:
       	        		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
       	        		break;
       	        }
    	    }
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids are the list positions set in onCreateContextMenu, and group ids choose the
		// action; an id of -1 or an unknown group goes to the superclass.
		boolean result = false;
    	int id = item.getItemId();
        if (id != -1) {
        	result = true;
        	
            // The menu item stores the adapter position, so listOffset is added here again to get
            // the playlist index.
            int position = listOffset + id;

            int groupId = item.getGroupId();
    		switch(groupId) {
    		
    			// Groups 1, 2 and 3 set the track as ringtone, notification or alarm sound, each
    			// only when its flag allows it.
    			case 1:
    				if (ringtoneAllowed) {
    					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
    				}
    				break;
    				
    			case 2:
    				if (notificationAllowed) {
    					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
    				}
    				break;
    				
    			case 3:
    				if (alarmAllowed) {
    					setRingtone(position, RingtoneManager.TYPE_ALARM);
    				}
    				break;
    				
    			// Share sends describeItem's text and falls back to the app title when that text
    			// is empty; an error toast replaces the share when there is no item or playlist.
    			case 4:
	    			Intent shareIntent = null;
	    			if (shareAllowed) {
	    				String description = null;
	    				if (playlist != null) {
    	    				AudioItem audioItem = playlist.getItem(position);
    	    				if (audioItem != null) {
	    	    	        	description = describeItem(audioItem);

		    					if (description.length() == 0) {
		    	    	        	description = getString(R.string.listening_to,
		    	    	        		ActionBarHelper.getTitle(this, themeId));
		    	    	        }
			    	    	        
		    					shareIntent = new Intent(Intent.ACTION_SEND);
		    					shareIntent.setType("text/plain");
		    					shareIntent.putExtra(Intent.EXTRA_TEXT,
		        	    	        description);
    	    				}
    	    				else {
    	        				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    	    				}
	    				}
	    				else {
	        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    				}    	        	
	    			}
	    			
	    			if (shareIntent != null) {
	    				startActivity(shareIntent);
	    			}
    				break;
    				
				// Track info only records the item and shows dialog 3; onPrepareDialog(3) starts
				// the lookup.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
					
				// Groups 11 and 12 download a cacheable, non-live item, with auto-play for 11 and
				// without it for 12. The call goes to the bound cache service directly, or else to
				// a DOWNLOAD intent that starts the service.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getType().isLiveStream()) {
								if (cacheService != null) {
    								cacheService.download(
    									audioItem.getUri(), false, true);
								}
								else {
	    							Intent download = new Intent(
	    								"com.teldelor.aghajorje.AudioCache.action.DOWNLOAD", null,
	    								getApplicationContext(), AudioCacheService.class);
	    							download.putExtra("com.teldelor.aghajorje.extra.FROM_URI",
	    								audioItem.getUri());
	    							download.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", true);
	    							startService(download);
								}
							}
						}
					}
					break;
					
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getType().isLiveStream()) {
								if (cacheService != null) {
    								cacheService.download(
    									audioItem.getUri(), false, false);
								}
								else {
	    							Intent download = new Intent(
	    								"com.teldelor.aghajorje.AudioCache.action.DOWNLOAD", null,
	    								getApplicationContext(), AudioCacheService.class);
	    							download.putExtra("com.teldelor.aghajorje.extra.FROM_URI",
	    								audioItem.getUri());
	    							download.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", false);
	    							startService(download);
								}
							}
						}
					}
					break;
					
				// Cancelling a download needs the bound cache service; without it this does
				// nothing.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
        	    			cacheService.cancelDownload(audioItem.getUri());
        	    		}
					}
					break;
					
				case 14:
					playTrack(position);
					break;
					
				case 15:
					playTrack(position);
					break;
				
    			// Pause and stop act only on the service's current track of this list, and
    			// auto-resume is turned off first so that playback does not restart by itself.
    			case 16:
    				if (audioService != null && playlist != null) {
    					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	    					audioService.refreshPlaylist();
	        				audioService.setAutoResume(false);
    		    			Intent intent = new Intent(audioService.getPauseAction(), null,
		        				this, audioService.getClass());
		        			startService(intent);
		        		}
    				}
					break;
					
    			case 17:
    				if (audioService != null && playlist != null) {
    					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	    					audioService.refreshPlaylist();
	        				audioService.setAutoResume(false);
    		    			Intent intent = new Intent(audioService.getStopAction(), null,
		        				this, audioService.getClass());
		        			startService(intent);
    					}
    				}
					break;
					
				// Rewinds a track. The service seeks to 0 if this is its current track, and the
				// cache service's stored value for the item is reset to 0. The rows are redrawn if
				// either step ran.
				case 18:
    				if (audioService != null && playlist != null) {
    					boolean refresh = false; 
    					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	    					audioService.refreshPlaylist();
	        				audioService.setAutoResume(false);
	        				audioService.seekTo(0);
	        				refresh = true;
    					}
	    	    		if (cacheService != null) {
	    	    			cacheService.setItemValue(playlist.getItemUri(position), 0);
	    	    			refresh = true;
	    	    		}
	    	    		
	    	    		if (refresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                            	adapter.notifyDataSetChanged();
                            }
    	        		}
    				}
					break;
					
				// Deletion goes to the bound cache service, or else to a DELETE intent that starts
				// the service.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
								if (cacheService != null) {
        	    					cacheService.deleteItem(audioItem.getUri());
        	    				}
        	    				else {
        		    				Intent delete = new Intent(
	    	    	    				"com.teldelor.aghajorje.AudioCache.action.DELETE", null,
	    	    	    	    			getApplicationContext(), AudioCacheService.class);
	    	    	    			delete.putExtra("com.teldelor.aghajorje.extra.FROM_URI",
	    	    	    				audioItem.getUri());
	    	    	    			startService(delete);
        	    				}
						}
					}
					break;
					
	    		default:
	    			result = super.onContextItemSelected(item);
	    			break;
    		}
        }
        else {
        	result = super.onContextItemSelected(item);
        }
	    
	    return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub is inflated with the music_controls layout; NO_ID keeps the inflated
		// root's own id.
		ViewStub controlStub =
		    (ViewStub)findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			controlStub.setInflatedId(ViewStub.NO_ID);
			View controlsView = controlStub.inflate();

		    if (controlsView == null) {
		    	controlStub.setVisibility(View.GONE);
		    }
		    else {
				TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
    			if (titleView != null) {
	    			// If the colour cannot be parsed, the title keeps its default colour.
	    			try {
	    				titleView.setTextColor(ColorUtil.parseColor("#bebebe"));
	    			}
	    			catch (IllegalArgumentException e) {
	    			}
    			}
		    }
		}

		ImageButton button = (ImageButton)findViewById(R.id.play);
		if (button != null) {
		    playButton = button;
		    button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.pause);
		if (button != null) {
		    pauseButton = button;
		    button.setOnClickListener(this);
		}
    	button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
    	button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

    	View label = findViewById(R.id.indicator_shuffle_box);
        if (label != null) {
            label.setOnClickListener(this);
        }
    	label = findViewById(R.id.indicator_repeat_box);
        if (label != null) {
            label.setOnClickListener(this);
        }

        // A theme id already set is kept; only -1 triggers the lookup.
        if (themeId == -1) {
    		themeId =
    			ActionBarHelper.getThemeIndex(this);
        }

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-pressing a row then calls onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
    		ImageLoader.load(
    			backgroundImage, getResources(), R.drawable.audio73256_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
    		frostingView.setBackgroundColor(0x7f333333);
		}
		
		// value becomes true when the track info dialog was showing or a lookup was pending.
		boolean value = false;
		if (savedInstanceState != null) {
			value = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = value;
			value = false;

			// Restoring pendingItem lets onPrepareDialog(3) restart a lookup that was cut off by
			// recreation.
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

			if (showingTrackInfo || pendingItem != null) {
					value = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// firstLoad is true only without saved state, so a rotation never triggers auto-play
		// again.
		firstLoad = savedInstanceState == null;
		
		// When the manager is idle, an expandable list is loaded from its saved file and any other
		// list is built here from the resource arrays.
		if (!Audio73256_PlaylistManager.isLoadingOrExpanding(this)) {
		    playlistExpandable = Playlist.isExpandable(this,
		    	R.array.Audio73256_track_types, R.array.Audio73256_track_files);

		    if (playlistExpandable) {
				//
				// If there's a saved playlist file, load it.
				//
			    this.needRefreshAction = true;
			    // The maximum file age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, or 0 when
			    // track info was showing or pending. The manager answers with PLAYLIST_LOADED or
			    // PLAYLIST_NOT_LOADED.
			    loadPlaylistFile(showingTrackInfo || value ? 0 : 24 * 60 * 60 * 1000);
		    }
		    else {
			    //
			    // Not expandable, so show it and let them select one from the list.
			    //
			    playlist = new PlaylistBuilder(this).setId("Audio73256/playlist_499738_503402_73256")
			    	.addTracks(this,
				    R.array.Audio73256_track_files, R.array.Audio73256_track_titles,
				    R.array.Audio73256_track_descriptions, R.array.Audio73256_track_types).setLoadMode(
					PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(
						getRepeatMode()).setActivityClassName(
					getClass().getName()).build();
			    
			    // The built list is bound at once, because no broadcast will deliver it.
			    bindListAdapter(listView);
		    }
		}
		else {
			// While the manager is busy, expandability is decided only on a fresh create; after
			// recreation it comes from PlaylistIsExpandable in the saved state.
			if (savedInstanceState == null) {
				//
				// This is the first onCreate() for this instance.
				//
			    playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio73256_track_types, R.array.Audio73256_track_files);

			    this.needRefreshAction = playlistExpandable;
			}

		    //
		    // If service is running, spin up the busy circle.
		    //
		    if (Audio73256_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
		    }
		}
		
	    // The volume keys then adjust the music stream on this screen.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		LaunchManager.onCreate(this,
			(LinearLayout)findViewById(R.id.contentLayout));
		ScreenTracker.track(this);

		Display display =
		    ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
		    displayRotation = display.getRotation();
		}
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// The long-pressed row's position plus listOffset gives the playlist index.
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
			    menu.setHeaderTitle(item.getTitle());

			    // Each entry stores the adapter position as its item id, and onContextItemSelected
			    // adds listOffset again; group 6 is track info.
			    menu.add(6,
				    info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
			    menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry appears only on devices with a phone radio, as isPhone reports.
			if (ringtoneAllowed && isPhone()) {
			    menu.add(1,
				    info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
			    menu.add(2,
				    info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
			    menu.add(3,
				    info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
			    menu.add(4,
				    info.position, 0, R.string.audio_context_menu_share);
			}
		}
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 0, 2 and 3 are the about, track info and lookup progress dialogs; any other id goes
		// to the superclass.
		Dialog dialog = null;
		
		switch (id) {
    		case 0:
    			dialog = AboutDialogs.createAboutDialog(this);
    			break;
    			
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The view is kept so that onPrepareDialog can fill it each time the dialog is
				// shown.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
			            new PlayerDialogDismissListener(this))
			        .setOnCancelListener(new PlayerPlaybackCancelListener(this))
					.create();
			    break;
				
			case 3:
				//
				// Progress dialog shown while track info is fetched.
				//
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog runs the listener given this activity.
				pd.setOnCancelListener(new PlayerCancelTaskListener(this));
	        	break;

    		default:
    			dialog = super.onCreateDialog(id);
    			break;
    	}
    	
    	return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its intent when the menu is created, so it carries the track
		// described at that moment.
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		// The default menu is inflated after the share item has been handled.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item stays only when needRefreshAction is set. A spinner request made before
		// the menu existed is applied here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
		    if (startProgressWhenReady) {
			    showRefreshProgress();
		    }
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LaunchManager.onDestroy(this);

		super.onDestroy();

		// The lookup is cancelled before its fields are dropped.
		if (infoTask != null) {
    	    infoTask.cancel(true);
    	    infoTask = null;
		}
		
		pendingItem = null;
		audioService = null;
		
		// Both drawables are cleared so the view stops referencing the background image before it
		// is released.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
    	// A tap plays the track at listOffset plus the row; a negative result is skipped.
    	int itemIndex = listOffset + position;
    	if (itemIndex >= 0) {
    		playTrack(itemIndex);
    	}
    	
		super.onListItemClick(list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
    	                this, audioService.getClass());
    				startService(intent);
				}
				handled = true;
	    		break;
	    		
			// The scroll position is saved first because bindListAdapter restores listIndex and
			// listTop when the expanded list is bound.
			case R.id.refresh:
				savePosition();
				expandPlaylist();
				handled = true;
				break;
				
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
	            handled = true;
	    		break;
 	    		
			// The shuffle entries leave handled false, so they also reach ActionBarHelper and then
			// the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
	    		break;
	    		
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	    		break;
	    		
			case R.id.repeat_mode_off:
	    		if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
		            handled = true;
	    		}
	    		break;
	    		
			case R.id.repeat_mode_single:
	    		if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
		            handled = true;
	    		}
	    		break;
	    		
			case R.id.repeat_mode_all:
	    		if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
		            handled = true;
	    		}
	    		break;
 
			// This entry only shows a toast.
			case R.id.goto_current_track:
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            handled = true;
	    		break; 
		}

		//
		// If item wasn't recognized, allow any parent (or base) class processing of it.
		//
		if (!handled) {
			// Unhandled items go to ActionBarHelper first and then to the superclass.
			if (ActionBarHelper.handleOptionsItem(this, item)) {
			    handled = true;
			}
			else {
		        handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		LaunchManager.onPause(this);

		super.onPause();

		// savePosition stores the scroll position and the playlist's state and index each time the
		// screen is paused.
		savePosition();

	    retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills its title and shows each row (heading, line and text) only when its value
		// is non-empty, otherwise hiding all three. An empty title shows track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
		        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	            if (textView != null) {
				    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
				        textView.setText(trackInfoTitle);
				    }
				    else {
				        textView.setText(getString(R.string.track_has_no_title));
				    }
	            }
		        
	            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLine = trackInfoView.findViewById(R.id.artist_line);
		        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
		        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		        	if (artistHeading != null) {
		        		artistHeading.setVisibility(View.VISIBLE);
		        	}
		        	if (artistLine != null) {
		        		artistLine.setVisibility(View.VISIBLE);
		        	}
		        	if (textView != null) {
		        		textView.setText(trackInfoArtist);
		        		textView.setVisibility(View.VISIBLE);
		        	}
		        }
		        else {
		        	if (artistHeading != null) {
		        		artistHeading.setVisibility(View.GONE);
		        	}
		        	if (artistLine != null) {
		        		artistLine.setVisibility(View.GONE);
		        	}
		        	if (textView != null) {
		            	textView.setVisibility(View.GONE);
		        	}
		        }
		        
	            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	            View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
			    	if (albumHeading != null) {
			    		albumHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (albumLine != null) {
			    		albumLine.setVisibility(View.VISIBLE);
			    	}
                    if (textView != null) {
                    	textView.setText(trackInfoAlbum);
                    	textView.setVisibility(View.VISIBLE);
                    }
				}
		        else {
		        	if (albumHeading != null) {
		        		albumHeading.setVisibility(View.GONE);
		        	}
		        	if (albumLine != null) {
		        		albumLine.setVisibility(View.GONE); 
		        	}
                    if (textView != null) {
                  	    textView.setVisibility(View.GONE);
                    }
		        }
		        
	            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	            View yearLine = trackInfoView.findViewById(R.id.year_line);
		        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
			    	if (yearHeading != null) {
			    		yearHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (yearLine != null) {
			    		yearLine.setVisibility(View.VISIBLE);
			    	}
		            if (textView != null) {
	                    textView.setText(trackInfoYear);
	                    textView.setVisibility(View.VISIBLE);
	                }
				}
		        else {
		        	if (yearHeading != null) {
		        		yearHeading.setVisibility(View.GONE);
		        	}
		        	if (yearLine != null) {
		        		yearLine.setVisibility(View.GONE); 
		        	}
                    if (textView != null) {
                  	    textView.setVisibility(View.GONE);
                    }
				}
		        
	            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
			    	if (shoutcastHeading != null) {
			    		shoutcastHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (shoutcastLine != null) {
			    		shoutcastLine.setVisibility(View.VISIBLE);
			    	}
                    if (textView != null) {
                    	textView.setText(trackInfoShoutcast);
                    	textView.setVisibility(View.VISIBLE);
                    }
				}
		        else {
		        	if (shoutcastHeading != null) {
		        		shoutcastHeading.setVisibility(View.GONE);
		        	}
		        	if (shoutcastLine != null) {
		        		shoutcastLine.setVisibility(View.GONE);
		        	}
                    if (textView != null) {
                    	textView.setVisibility(View.GONE);
                    }
				}
		        
	            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
			    	if (descriptionHeading != null) {
			    		descriptionHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (descriptionLine != null) {
			    		descriptionLine.setVisibility(View.VISIBLE);
			    	}
                    if (textView != null) {
                    	textView.setText(trackInfoDescription);
                    	textView.setVisibility(View.VISIBLE);
                    
                        // The scroll restore is posted so it runs after the dialog is laid out.
                        ScrollView scrollView =
                        	(ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                	    	scrollView.post(new PlayerScrollToPositionRunnable(this, scrollView));
                        }
                    }
				}
		        else {
		        	if (descriptionHeading != null) {
		        		descriptionHeading.setVisibility(View.GONE);
		        	}
		        	if (descriptionLine != null) {
		        		descriptionLine.setVisibility(View.GONE); 
		        	}
                    if (textView != null) {
                  	    textView.setVisibility(View.GONE);
                    }
				}
			}
		}
		else if (id == 3) {
	    	// Dialog 3 starts the lookup and stores it in infoTask so it can be cancelled. A live
	    	// stream gets a Shoutcast metadata task on its URI, an asset gets a MetadataTask on
	    	// its file descriptor, and any other item gets a LoadTrackTask on its URI.
	    	if (pendingItem != null) {
	    		AudioItem audioItem = pendingItem;
	    		if (audioItem.getType().isLiveStream()) {
	    			pendingItem = audioItem;
	    			ShoutcastMetadataCallback callback =
	    				new ShoutcastMetadataCallback(this, audioItem);
	    			GetShoutcastMetadataTask task = new GetShoutcastMetadataTask(callback);
	    			infoTask = task;
	    			task.execute(audioItem.getUri());
	    		}
		    	else {
					pendingItem = audioItem;
					PlayerTrackInfoListener callback = new PlayerTrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
    					MetadataTask task = new MetadataTask(callback);
    					infoTask = task;
						try {
							String filename = audioItem.getUri();
							// A lookup restored after a turn may run before the playlist loads: with no
							// folder the asset is not found and the item's own details are shown.
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is prefixed, so "a.mp3" in folder "x" opens
							// "x/a.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							// openFd throws IOException when the asset cannot be opened. The
							// lookup is then dropped and the item's own details are posted for
							// display.
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowPlayerTrackInfoRunnable(
								    this, audioItem));
							}
						}
					}
					else {
    					LoadTrackTask task = new LoadTrackTask(callback);
    					infoTask = task;
    					task.execute(audioItem.getUri());
					}
				}
	    	}
        	else {
        		//
        		// No pending item to get info for.
        		//
        		if (handler != null) {
    				// With no item, an error runnable is posted in place of the lookup.
    				handler.post(new PlayerTrackInfoErrorRunnable(this));
        		}
        	}
    	}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// The shuffle and repeat submenus check the entry that matches the stored mode; an
				// unknown repeat mode checks off.
				PlayOrder order = getPlaylistMode();

				int resourceId = order == PlayOrder.SEQUENTIAL ?  
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;

					item = subMenu.findItem(resourceId);
					if (item != null) {
						item.setChecked(true);
					}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();

				int resourceId;
				switch (mode) {
					case OFF:
						resourceId =  R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						resourceId =  R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						resourceId =  R.id.repeat_mode_all;
						break;

					default:
						resourceId =  R.id.repeat_mode_off;
						break;
				}

				item = subMenu.findItem(resourceId);
					if (item != null) {
						item.setChecked(true);
					}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists react here. An EXPANDED status expands again, SAVED reloads the
		// file with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			LaunchManager.onRestart();
			
			PlaylistStatus status = Audio73256_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(1 * 24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is applied later, in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

	    if (listState != null) {
		    getListView().onRestoreInstanceState(listState);
		    listState = null;
	    }

		LaunchManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
	    // Marks that a configuration change is in progress; the superclass result is returned
	    // unchanged.
	    retainingInstance = true;
	    return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        
    	if (pendingItem != null) {
    		savedInstanceState.putParcelable("GettingTrackInfo",
    			pendingItem);
    	}
    	
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
	    if (showingTrackInfo && trackInfoView != null) {
	    	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if (scrollView != null) {
	    		// scrollY is refreshed only while the dialog is showing; otherwise
	    		// TrackInfoScrollY is not written.
	    		scrollY = scrollView.getScrollY();
	    		savedInstanceState.putInt("TrackInfoScrollY", scrollY);
	    	}
	    }

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LaunchManager.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);

		// The playback mode is read again each time the screen starts.
		playbackType = PodcastPreferences.getPlaybackMode(this);
		
		// bindRequested blocks a second bind while the first one is still connecting.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.teldelor.aghajorje.audio.action.START", null,
				this, AudioService.class);
			intent.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound beside it; its connection loads this screen's cache file. The
		// flag is set at once, so that onStop unbinds a bind that is still connecting.
		if (!cacheBound)
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		
		// onStop unregisters and nulls each receiver, so each onStart registers a fresh one.
		if (audioReceiver == null) {
		    IntentFilter filter = new IntentFilter();
		    filter.addAction("com.teldelor.aghajorje.broadcast.STATE_CHANGED");
	        filter.addAction("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.teldelor.aghajorje.broadcast.POSITION_CHANGED");
	        filter.addAction("com.teldelor.aghajorje.broadcast.TRACK_CHANGED");
	        filter.addAction("com.teldelor.aghajorje.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioReceiver = new Audio73256$AudioServiceReceiver(this);
		    if (audioReceiver != null) {
			    registerReceiver(audioReceiver, filter);
		    }
		}
		
		if (ringtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter();
		    filter.addAction("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.teldelor.aghajorje.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new Audio73256$SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null) {
			    registerReceiver(ringtoneReceiver, filter);
		    }
		}

		if (playlistReceiver == null) {
		    IntentFilter filter = new IntentFilter();
		    filter.addAction("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new Audio73256$PlaylistManagerReceiver(this);
		    if (playlistReceiver != null) {
			    registerReceiver(playlistReceiver, filter);
		    }
		}
		
		// onStop nulls seekBar, so it is found again and loaded from the service here.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

        // The list is saved only when it is expandable and the manager is not already saving or
        // expanding.
        if (playlistExpandable && !Audio73256_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
		}
		// A bind still connecting is released too.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);

		    serviceBound = false;
		    bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}

		if (audioReceiver != null) {
		    unregisterReceiver(audioReceiver);
		    audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
		    unregisterReceiver(ringtoneReceiver);
		    ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
		    unregisterReceiver(playlistReceiver);
		    playlistReceiver = null;
		}

		// The cached views are dropped; setTrackTitle and refreshSeekBar look them up again.
		trackTitleView = null;
		seekBar = null;
		
		// Hiding the spinner also clears startProgressWhenReady.
		hideRefreshProgress();
	    
        LaunchManager.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	final boolean isPlayingPlaylist() {
		// True only when the service exists and its list matches this screen's list. Receivers,
		// controls and the seek bar use this check.
		return audioService != null &&
		    playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	private void loadPlaylistFile(long maxAge) {
	    // The manager loads the JSON file and answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	    Intent intent = new Intent("com.teldelor.aghajorje.Audio73256.PlaylistManager.action.LOAD", null, this,
	    	Audio73256_PlaylistManager.class);
	    intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME",
		    "Audio73256_playlist.json");
	    intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	    startService(intent);
	}

	void bindListAdapter(ListView lv) {
	    if (lv != null) {
		    // The first call creates the adapter and later calls swap the playlist into it, so the
		    // list keeps its adapter.
		    if (getListAdapter() == null) {
		    	setListAdapter(new PlaylistAdapter(
		    		this, playlist, R.layout.audio_list_row_audio73256));
		    }
		    else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		    	if (adapter != null) {
		    		adapter.setPlaylist(playlist);
		    	}
		    }
		
		    // The scroll position from savePosition is restored, with row 0 at offset 0 when
		    // nothing was saved.
		    SharedPreferences settings = getPreferences(MODE_PRIVATE);
		    if (settings != null) {
			    int position = settings.getInt("listIndex", 0);
			    int top = settings.getInt("listTop", 0);
	
			    getListView().setSelectionFromTop(position, top);
		    }

	    	// Auto-play happens once, on a fresh create with the service connected. It plays track
	    	// 0 when the service always auto-plays, or when it auto-starts while idle and is not
	    	// on this list. Without a service, firstLoad stays true for a later call.
	    	if (firstLoad && playlist != null && audioService != null) {
		    	boolean currentTrack = playlist.matches(audioService.getPlaylist());
	    		if (audioService.shouldAlwaysAutoPlay() ||
	    			(audioService.shouldAutoStartWhenIdle() && !currentTrack)) {
		    		playTrack(0);
		    	}
	    	
	    		firstLoad = false;
	    	}
	    }
	}

	//
	// Hands the loaded playlist to the audio service, keeping the track the
	// service is on.
	//
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.beginMatching();
				// When the service's list is not the same list and does not even match the new
				// one, the method returns and the service keeps its list.
				if (!serviceList.isEqualTo(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					//
					// Compare items instead of positions
					// because they might've changed.
					//
					int position = serviceList.getCurrentIndex();
					// The service list's index is trusted only if its item is the service's
					// current item. Otherwise that item is looked up in the new list, first by
					// item and then by URI. For example, if the current track is at 3 in the old
					// list and at 5 in the new one, the new index becomes 5.
					if (position == -1 ||
						!AudioItem.isSame(serviceList.getItem(position),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						position = -1;
						if (item != null) {
							position = newPlaylist.indexOf(item);
							if (position == -1) {
								position = newPlaylist.indexOfUri(item.getUri());
							}
						}
					}
					// When no match is found, position stays -1, which fails isValidIndex, so the
					// new list keeps its index.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}

				// The new list takes over the service's playback state so that the adapter shows
				// it.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// the service gives.
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getFilePath(uri)).exists();
	}

	void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
		    // Any mode other than SHUFFLE shows the off icon.
		    switch(mode) {
		    	case SEQUENTIAL:
		            indicator.setImageDrawable(getResources(
		                ).getDrawable(R.drawable.ic_indicator_shuffle_off));
		    		break;
		    	case SHUFFLE:
		    		indicator.setImageDrawable(getResources(
		    			).getDrawable(R.drawable.ic_indicator_shuffle_on));
		    		break;
		    	default:
		    		indicator.setImageDrawable(getResources(
		    			).getDrawable(R.drawable.ic_indicator_shuffle_off));
		    		break;
		    }
		}
	}

    private void setPlaylistMode(PlayOrder mode, String toastMessage) {
    	if (playlist != null) {
	    	playlist.setPlayOrder(mode);

	    	// Turning shuffle on reorders the local list at once.
	    	if (mode == PlayOrder.SHUFFLE) {
	            playlist.shuffle();
	    	}
    	}
		
	    Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
	    if (serviceList != null) {
	    	serviceList.setPlayOrder(mode);

	    	// The service's list is reshuffled only when there is no local list or hasSameOrder
	    	// says the two orders differ.
	    	if (mode == PlayOrder.SHUFFLE &&
	    		(playlist == null || !serviceList.hasSameOrder(playlist))) {
		            serviceList.shuffle();
	    	}
	    }

		updateShuffleIndicator(mode);
		
		// The mode is stored as its name under PLAYLIST_MODE, in the preferences file that
		// getPlaylistMode reads; commit writes it before returning.
		SharedPreferences settings = getSharedPreferences(
			"com.teldelor.aghajorje.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
		    showToast(toastMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
	    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
	    if (indicator != null) {
		    switch(mode) {
		        case OFF:
		            indicator.setImageDrawable(getResources()
		            		.getDrawable(R.drawable.ic_indicator_repeat_off));
		    		break;
		    	case ONE_TRACK:
		    		indicator.setImageDrawable(getResources()
		    				.getDrawable(R.drawable.ic_indicator_repeat_one));
		    		break;
		    	case ALL_TRACKS:
		    		indicator.setImageDrawable(getResources()
		    				.getDrawable(R.drawable.ic_indicator_repeat_all));
		    		break;
		    	default:
		    		indicator.setImageDrawable(getResources()
		    				.getDrawable(R.drawable.ic_indicator_repeat_off));
		    		break;
		    }
	    }
	}

    private void setRepeatMode(RepeatMode mode, String toastMessage) {
    	// The service, the local list and the stored REPEAT_MODE all get the same mode.
    	if (audioService != null) {
	    	audioService.setRepeatMode(mode);
    	}
		
    	if (playlist != null) {
	    	playlist.setRepeatMode(mode);
    	}

	    updateRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences(
			"com.teldelor.aghajorje.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
	    if (toastMessage != null && toastMessage.length() > 0) {
	        showToast(toastMessage);
	    }
	}

    private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is created and reused, so a new message replaces the one on screen.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
    }
    
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only while playing this list; exactly one of the two buttons is visible.
		boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
    	    if (showPause) {
    	    	playButton.setVisibility(View.GONE);
    	    }
    	    else {
    	    	playButton.setVisibility(View.VISIBLE);
    	    }
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
    	    if (showPause) {
    	    	pauseButton.setVisibility(View.VISIBLE);
    	    }
    	    else {
    	    	pauseButton.setVisibility(View.GONE);
    	    }
		}
	}

    private void playTrack(int trackIndex) {
    	if (playlist != null) {
        	// The index is set before the service takes the list, so the list's current track
        	// matches TRACK_INDEX.
        	playlist.setCurrentIndex(trackIndex);
    	}
    	
    	// The item comes from the adapter, so the adapter must be bound before this runs.
    	AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
    	
    	if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            
            audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
                this, audioService.getClass());
			intent.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			
		    // Dropping the title view makes refreshSeekBar set the title again from the service.
		    trackTitleView = null;

			// When the service is not bound yet, the play intent is also used to bind it. Once the
			// service is bound, the seek bar is refreshed instead.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent,
					audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		    else {
				refreshSeekBar();
		    }
    	}
    }

    private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
    }
    
    private String getRingtoneTypeName(int type) {
    	String name;
    	
    	switch(type) {
    		case RingtoneManager.TYPE_RINGTONE:
    			name = getString(R.string.ringtone);
    			break;
    			
    		case RingtoneManager.TYPE_NOTIFICATION:
    			name = getString(R.string.notification_sound);
    			break;
    			
    		case RingtoneManager.TYPE_ALARM:
    			name = getString(R.string.alarm_sound);
    			break;
    			
    		default:
    			// Only the three RingtoneManager types have names; any other type throws.
    			throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	
    	return name;
    }
    
    /** Scrolls the list, if needed, so that the current track shows. */
    void applyPendingScroll() {
        // Nothing happens without a playlist or with an invalid current index.
        if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()))
            getListView().smoothScrollToPosition(playlist.getCurrentIndex());
    }

    void clearPendingCache() {
        // With no cache service, isCached returns false and the cache actions fall back to
        // intents.
        cacheService = null;
    }

    /** The lookup is over: forget it and its item, so that nothing is restored after rotation. */
    void resetTrackInfoTask() {
        infoTask = null;
        pendingItem = null;
    }

    /** The track info fields are read by onPrepareDialog(2); nothing else shows them. */
    void populateTrackInfo() {
    }

    /** The track info has no views outside its dialog to refresh. */
    void updateTrackInfoViews() {
    }

    void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
    }
    
    final void setTrackTitle(String text) {
    	// statusText is updated even without a title view, so the saved state keeps the title.
    	statusText = text;
    	
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
    }

    final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.aghajorje.Audio73256.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio73256_PlaylistManager.class);

		// An empty playlist with this screen's id and modes is parked in the manager's slot. The
		// manager fills it from the resource arrays, saves it as JSON and sends PLAYLIST_EXPANDED.
		Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio73256/playlist_499738_503402_73256")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(
				getRepeatMode()).setActivityClassName(getClass().getName()).build();

		if (newPlaylist != null) {
			Audio73256_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio73256_track_files);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio73256_track_titles);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio73256_track_descriptions);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio73256_track_types);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME",
				"Audio73256_playlist.json");
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner runs until the playlist receiver hides it on PLAYLIST_EXPANDED or
			// ERROR_EXPANDING.
			showRefreshProgress();
		}
		else {
			// If no playlist could be built, the current list is bound again so the screen still
			// shows it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
    }

    final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences(
			"com.teldelor.aghajorje.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// The stored name must be a RepeatMode constant; OFF is used when nothing is stored.
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
    }

    final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;

		SharedPreferences settings = getSharedPreferences(
			"com.teldelor.aghajorje.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// The stored name must be a PlayOrder constant; SEQUENTIAL is used when nothing is
			// stored.
			mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
    }
    
    final void refreshSeekBar() {
		// The view is looked up on every call because onStop nulls the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			// The bar is disabled and left as it is unless the service is playing this list.
			boolean on = audioService != null && isPlayingPlaylist();
			seekBar.setEnabled(on);

			if (on) {
	    		if (audioService.isPrepared()) {
					// The bar's maximum is the track duration, so progress and POSITION_CHANGED
					// positions use the same units.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
			    		setTrackTitle(audioService.getNowPlayingText());
					}

			    	int value = audioService.getPosition();
			    	// A position of -1 means not known and shows 0:00; the same rule applies to
			    	// the duration below.
			    	if (value != -1) {
					    seekBar.setProgress(value);
		    		    setCurrentTime(TimeFormat.format(value));
			    	}
			    	else {
					    seekBar.setProgress(0);
					    setCurrentTime("0:00");
			    	}

			    	value = audioService.getDuration();
			    	if (value != -1) {
			    		setTotalTime(TimeFormat.format(value));
			    	}
			    	else {
			    		setTotalTime("0:00");
			    	}

					// The position poll is scheduled 1,000 ms ahead, and only while the service is
					// playing.
					if (audioService.isPlaying()) {
		        	    seekBar.postDelayed(progressRunnable, 1 * 1000);
					}
	    		}
	    		else {
				    seekBar.setProgress(0);
	    		}
				
			    // A new seek listener is attached on each refresh.
			    seekBar.setOnSeekBarChangeListener(new PlayerSeekProgressListener(this));
			    
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
    }
    
    private void savePosition() {
	    // The first visible row and its top offset are saved, so a list scrolled to row 12 with
	    // that row 30 px above the top saves listIndex 12 and listTop -30.
	    int index = getListView().getFirstVisiblePosition();
	    
	    View v = getListView().getChildAt(0);
	    int top = v == null ? 0 : v.getTop();

	    // getPreferences uses this activity's own preferences file, which bindListAdapter reads
	    // back.
	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
			    editor.putInt("listIndex", index);
			    editor.putInt("listTop", top);
			    
			    if (playlist != null) {
				    editor.putString("playerState", playlist.getPlaybackState().name());
				    editor.putInt("currentTrack", playlist.getCurrentIndex());
			    }
	
		        editor.commit();
		    }
	    }
    }
    
    private boolean isPhone() {
    	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE does not.
    	return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private Intent createShareIntent() {
        String nowPlaying = "";

        // The share text is the service's now-playing text (unless it is no_track) plus the shared
        // URI. Without a prepared service it describes the local current item, and when empty it
        // falls back to the app title.
        if (audioService != null && audioService.isPrepared()) {
    		String trackTitle = audioService.getNowPlayingText();
    		if ((trackTitle != null && trackTitle.length() > 0) &&
    			!trackTitle.equals(getString(R.string.no_track))) {
    		    nowPlaying = getString(R.string.listening_to, trackTitle);
    		}
    		
    		AudioItem audioItem = audioService.getCurrentItem();
    		if (audioItem != null && audioItem.isUriShared()) {
    			if (nowPlaying.length() > 0) {
    				nowPlaying += " ";
    			}
	    		nowPlaying += audioItem.getUri();
    		}
    	}
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	nowPlaying = describeItem(playlist.getCurrentItem());
        }


        if (nowPlaying.length() == 0) {
        	nowPlaying = getString(R.string.listening_to,
        		ActionBarHelper.getTitle(this, themeId));
        }
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }
    
	private void showRefreshProgress() {
		// Before the menu exists, the request is remembered and onCreateOptionsMenu applies it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
		    startProgressWhenReady = false;
		}
		else {
		    startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
		}
	    
		startProgressWhenReady = false;
	}

    final void savePlaylist() {
		Intent saveIntent = new Intent("com.teldelor.aghajorje.Audio73256.PlaylistManager.action.SAVE", null, this,
	    	Audio73256_PlaylistManager.class);

		saveIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME",
		    	"Audio73256_playlist.json");

		// The list is parked in the manager's slot before the SAVE intent starts, so the manager
		// saves this list.
		Audio73256_PlaylistManager.setCurrentPlaylist(playlist);

		startService(saveIntent);
    }
    
    private void setRingtone(int position, int id) {
		String storage = Environment.getExternalStorageState();
		// Setting a sound needs mounted external storage. Live streams are refused, and so is the
		// ringtone type on devices without a phone radio.
		if (Environment.MEDIA_MOUNTED.equals(storage)) {
	    	if (playlist != null) {
	    		AudioItem item = playlist.isValidIndex(position) ?
	    			playlist.getItem(position) : null;
	    		if (item != null) {
	    			if (item.getType().isLiveStream()) {
	    				Toast.makeText(
	    					this, getString(R.string
	    						.unable_to_set_live_stream,
	    						getRingtoneTypeName(id)), Toast.LENGTH_LONG).show();
	    			}
	    			else if (!isPhone() && id == RingtoneManager.TYPE_RINGTONE) {
	    				Toast.makeText(this, R.string
	    					.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    			}
	    			else {
	        			// SetRingtoneService gets the item, its folder and the type, and reports
	        			// back through the RINGTONE_SET or ERROR broadcasts.
	        			Intent setRingtone = new Intent(this, SetRingtoneService.class);
	        			setRingtone.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_ITEM",
	        				item);
	        			setRingtone.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_FOLDER",
	        				playlist.getFolder());
	        			setRingtone.putExtra("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_TYPE", id);
	        			startService(setRingtone);
	    			}
	    		}
	    		else {
    				Toast.makeText(this, R.string
    					.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else {
				Toast.makeText(this, R.string
					.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
    	}
    	else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				getRingtoneTypeName(id)),
				Toast.LENGTH_LONG).show();
		}
    }
}
