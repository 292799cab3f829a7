/*
 * Activity that lists one fixed set of tracks and controls their playback through a bound
 * AudioService, with a bound AudioCacheService for downloads and Audio73255_PlaylistManager for
 * loading, expanding and saving the playlist file. onCreate either builds the playlist directly or
 * asks the manager for it; the manager's broadcasts, handled by PlaylistManagerReceiver, hand the
 * playlist back through a static field. onStart binds both services and registers three receivers,
 * and onStop unbinds and unregisters them. Repeat and play-order settings live in shared
 * preferences and are reapplied to each new playlist. The context menu and dialogs 2 and 3 fetch
 * and show per-track metadata.
 */
package com.teldelor.aghajorje;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

@SuppressWarnings("deprecation")
public class Audio73255 extends SherlockListActivity implements OnClickListener
{
	/**
	 * Name of the playlist file sent to the manager on every load, expand and save request, so all
	 * three act on the same file.
	 */
	private static final String PLAYLIST_FILENAME = "Audio73255_playlist.json";
	/**
	 * Max age handed to the manager on a normal load from onCreate and on a reload from onRestart;
	 * onCreate passes 0 instead while a track-info lookup or dialog is being restored.
	 */
	private static final long ONE_DAY_MILLISECS   = // 1000 * 3600 * 24
	                                                    86400000;
	/**
	 * The namespace plus a slash forms TRACKS_DIR, which prefixes the playlist id; the id is
	 * spelled the same in the builders of onCreate and expandPlaylist.
	 */
	private static final String TRACKS_NAMESPACE = "Audio73255";
	private static final String TRACKS_DIR       = TRACKS_NAMESPACE + "/";

	/**
	 * Static, so one helper serves every instance; it is only used to pick the action bar style in
	 * onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	//----------------------------------------------------------------- Theme.
	int themeIndex = -1;

	//------------------------------------------------- Receiver parameters.
	private Audio73255$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and is
	 * unregistered and nulled in onStop, so none is registered twice.
	 */
	private Audio73255$SetRingtoneReceiver ringtoneReceiver;
	private Audio73255$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Inflated when dialog 2 is first created and null until then, which onPrepareDialog and
	 * onSaveInstanceState both check.
	 */
	private View trackInfoView;

	//----------------------------------------------------- Streaming status.
	private PlaybackMode streamingType = PlaybackMode.STREAM;

	//----------------------------------------------------------------- Data.
	Playlist playlist;

	//--------------------------------------------------------------- Toast.
	private Toast toast = null;

	//----------------------------------------------------------- Audio task.
	private CacheStatusTask loadTask;

	//------------------------------------------------------ Audio persister.
	CacheStore playlistLoadTask;

	//----------------------------------------------------------- Audio views.
	TextView currentTimeView;
	/**
	 * These views are found with findViewById on first use and cached; onStop and playTrack null
	 * some of them so the next use looks them up again.
	 */
	private TextView totalTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;

	//------------------------------------------------------------ Boolean flags.
	boolean showingTrackInfo;
	/**
	 * True only for a fresh creation with no saved state. The first updateListAdapter call that
	 * finds both a playlist and the service may autoplay, and it then clears the flag, so a
	 * rotation never autoplays.
	 */
	boolean needsInitialLoad;
	/**
	 * When true, the playlist comes from the manager service instead of being built in onCreate;
	 * it is saved in onStop and its status is checked again in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when showRefreshProgress is called before the options menu exists; onCreateOptionsMenu
	 * shows the spinner then. It survives rotation through the saved state.
	 */
	private boolean refreshPending;
	/**
	 * Keeps the refresh item in the options menu; onCreate sets it for an expandable playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * serviceBound marks a finished bind. bindingInProgress is set just before bindService, so
	 * onStart does not bind twice and onStop can release a bind that has not connected yet.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;

	//------------------------------------------------------ Tracking what to show.
	boolean blinkVisible = false;

	/**
	 * Added to list positions to get playlist indexes in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected.
	 */
	private int listOffset;
	/**
	 * Saved list scroll state: it is stored in onSaveInstanceState, picked up in
	 * onRestoreInstanceState, and applied once and cleared in onResume.
	 */
	private Parcelable listState;

	//----------------------------------------------------------- Audio service.
	AudioService audioService;
	/**
	 * Null until the cache connection sets it, and null again after onCacheServiceDisconnected.
	 * Every caller here checks for null and, where a fallback exists, sends an intent to
	 * AudioCacheService instead.
	 */
	AudioCacheService audioCacheService;

	//------------------------------------------------------------ Audio tasks.
	TrackInfoTask trackInfoTask;

	//----------------------------------------------------------- Audio items.
	AudioItem trackInfoItem;

	//----------------------------------------------------------- Other state.
	String statusText;
	/**
	 * The refresh menu item, kept only while needRefreshAction is set; showing and hiding the
	 * spinner go through it when it is present.
	 */
	private MenuItem refreshItem;

	//---------------------------------------------------------- Ringtone sets.
	private boolean ringtoneEnabled = true;
	/**
	 * These flags gate both the context-menu entries and their handlers in onContextItemSelected;
	 * showShareAction decides whether the share action provider stays in the options menu.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;

	//----------------------------------- Retrieving track info in the UI.
	boolean cacheBound;
	/**
	 * Track details shown by dialog 2. They are saved in onSaveInstanceState and read back in
	 * onCreate, so the dialog can be refilled after rotation; trackInfoScrollY keeps the
	 * description's scroll offset.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	/**
	 * Built with the no-argument constructor, so it posts to the thread that created the activity;
	 * onPrepareDialog uses it to run track-info runnables after it returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 if no display was found.
	 */
	private int lastRotation = -1;
	/**
	 * Cleared of its drawables in onDestroy.
	 */
	private ImageView backgroundImage;
		
	/**
	 * Both connections receive this activity. bindService in onStart and playTrack, and
	 * unbindService in onStop, use these same objects.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
	
	/**
	 * The timer runs a BlinkTask for this activity. Only paused states start it, and
	 * stopProgressTimer stops it and leaves the time label visible.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkTask(this));
	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater(this);

	/**
	 * Builds share text for an item from its title, then the non-empty album, artist and year in
	 * brackets joined by commas, then the URI if the item allows sharing it. Without a title, the
	 * URI alone is used, and a null item gives an empty string. Example: title T, no album, artist
	 * R and year Y give "T (R, Y)". The result is always passed through the listening_to resource
	 * string.
	 */
	private String buildTrackText(AudioItem item)
	{
		String s = "";
		
		if (item != null)
		{
			s = item.getTitle();
			
			if (s != null && s.length() > 0)
			{
				String album = item.getAlbum();
				boolean hasAlbum = (album != null && album.length() > 0);
	
				String artist = item.getArtist();
				boolean hasArtist = (artist != null && artist.length() > 0);
	
				String year = item.getYear();
				boolean hasYear = (year != null && year.length() > 0);
	
				if (hasAlbum || hasArtist || hasYear)
				{
					s += " (";
	
					if (hasAlbum)
					{
						s += album;
						
						if (hasArtist)
							s += ", " + artist;
	
						if (hasYear)
							s += ", " + year;
					}
					else if (hasArtist)
					{
						s += artist;
	
						if (hasYear)
							s += ", " + year;
					}
					else if (hasYear)
					{
						s += year;
					}
	
					s += ")";
				}
	
				// The URI is appended only on the titled path; the untitled path already uses it
				// as the whole text.
				if (item.isUriShared())
				{
					if (s.length() > 0)
						s += " ";
	
					s += item.getUri();
				}
			}
			else
			{
				String uri = item.getUri();
				
				if (uri != null && uri.length() > 0)
					s = item.getUri();
				else
					s = "";
			}
		}
		
		return getString(R.string.listening_to, s);
	}
	
	/**
	 * Checks run in this order: mounted external storage, a playlist, a valid index, not a live
	 * stream, then the phone test; each failure shows its own toast. On success the work goes to
	 * SetRingtoneService with the item, the playlist folder and the tone type, and its broadcasts
	 * reach SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int toneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getToneName(toneType)), Toast.LENGTH_LONG).show();
					}
					else if (isPhone() || toneType != RingtoneManager.TYPE_RINGTONE)
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_TYPE", toneType);
						startService(intent);
					}
					else
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getToneName(toneType)), Toast.LENGTH_LONG).show();			
		}
	}

	/**
	 * Asynchronous: the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, both handled
	 * by PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.teldelor.aghajorje.Audio73255.PlaylistManager.action.LOAD", null, this, Audio73255_PlaylistManager.class);
		intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only hands it the current
	 * playlist, then restores the scroll position saved by savePlayerState. The listView argument
	 * is only checked for null; the selection is applied to getListView().
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			ListAdapter listAdapter = getListAdapter();
			
			if (listAdapter == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio73255));
			}
			else
			{
				// The cast assumes the adapter was installed by this method.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)listAdapter;
				
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}
		
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// Both default to 0, so a first run starts at the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Si es el first run, hago autoplay sino queda en el activity
			// de inicio, pero no si es rotacion o vuelta de otro lado.
			if (needsInitialLoad && playlist != null && audioService != null)
			{
				// Example: with shouldAutoStartWhenIdle true and the service playing another
				// folder, track 0 starts; if the service already plays this folder, nothing
				// starts. shouldAlwaysAutoPlay starts track 0 either way. The flag is cleared only
				// here, so a call made before the service is bound leaves autoplay for a later
				// call.
				boolean playingThisFolder = playlist.matches(audioService.getPlaylist());
				
				if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldAutoStartWhenIdle() && ! playingThisFolder))
					playTrack(0);

				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder)
	{
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null)
		{
			switch (playOrder)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's playlist, shuffling each
	 * when shuffle is turned on. It then updates the icon and persists the choice under
	 * PLAYLIST_MODE, which getPlaylistMode reads. The service's playlist is shuffled only when
	 * there is no activity playlist or hasSameOrder reports that the two orders differ.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String msg)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(playOrder);
		
			if (playOrder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		
		Playlist audioPlaylist = null;
		
		if (audioService != null)
			audioPlaylist = audioService.getPlaylist();
		
		if (audioPlaylist != null)
		{
			audioPlaylist.setPlayOrder(playOrder);
		
			if (playOrder == PlayOrder.SHUFFLE && (playlist == null || ! audioPlaylist.hasSameOrder(playlist)))
				audioPlaylist.shuffle();
		}
		
		updateShuffleIndicator(playOrder);
		
		SharedPreferences prefs = getSharedPreferences("com.teldelor.aghajorje.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null)
		{
			Editor editor = prefs.edit();
		
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so getPlaylistMode sees the new value at once.
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0 )
			showToast(msg);
	}

	/**
	 * Unknown modes show the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Follows the same pattern as setPlaylistMode, updating the service, the activity playlist,
	 * the icon and then the REPEAT_MODE preference read by getRepeatMode; no shuffling is
	 * involved.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences("com.teldelor.aghajorje.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null)
		{
			Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}
	
	/**
	 * One Toast is created on first use and reused, so repeated taps on the shuffle or repeat
	 * control replace its text rather than creating a new toast each time. Empty or null messages
	 * show nothing.
	 */
	private void showToast(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
			if (toast != null)
			{
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when playing is true and the
	 * service holds this screen's playlist. Example: if playing is true but the service plays
	 * another playlist, the play button stays visible.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean show = playing && isPlayingPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null)
		{
			if (show)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if (pauseButton != null)
		{
			if (show)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// True when the cached copy of the given track exists on disk.
	final boolean isCached(String uri)
	{
		// Without a bound cache service, or with a null or empty uri, the answer is false and the
		// disk is not checked.
		return (audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists());
	}
			
	/**
	 * Sets the current index first, then hands the playlist to the service and starts its play
	 * action with the track index; the service's broadcasts update the screen later. Requires the
	 * list adapter to be set. If the item or the service is missing, only the playlist's index
	 * changes.
	 */
	void playTrack(int trackNo)
	{
		if (playlist != null)
			playlist.setCurrentIndex(trackNo);
		
		AudioItem item = (AudioItem)getListAdapter().getItem(trackNo);
		
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", trackNo);
				startService(intent);
			
				trackTitleView = null; // Force reconstruction of track info.
				
				if (! serviceBound)
				{
					// bindService reuses the play intent, so the bind names the same service class
					// that was just started.
					bindingInProgress = true;
					// Activity will be bound to the AudioService. See
					// ServiceConnection playerConnection.
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}

	// Hands the given playlist to the service, keeping the current track when the
	// service is playing an equivalent playlist.
	final void syncServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing without a service or a new playlist.
		if (audioService != null && newPlaylist != null)
		{
			Playlist audioPlaylist = audioService.getPlaylist();

			if (audioPlaylist != null)
			{
				Playlist.beginMatching();

				// If the service's playlist equals the activity's current playlist, the index
				// search is skipped and only the state is copied. If it matches neither that nor
				// the new playlist, the method returns and the service keeps what it plays.
				if (! audioPlaylist.isEqualTo(playlist))
				{
					if (! audioPlaylist.matches(newPlaylist))
						return;

					// Starts from the service's own index. If that is -1 or no longer points at
					// the item being played, the current item is searched for in the new playlist,
					// first with indexOf and then by URI. Example: the service's index is 4 but
					// its current item sits at 6 in the new list, so trackNo becomes 6.
					int trackNo = audioPlaylist.getCurrentIndex();

					if (trackNo == -1 || ! AudioItem.isSame(audioPlaylist.getItem(trackNo), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							trackNo = newPlaylist.indexOf(currentItem);

							if (trackNo == -1)
								trackNo = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
						{
							trackNo = -1;
						}
					}

					// A trackNo of -1, meaning the item is absent or nothing is playing, leaves
					// the new playlist's index as it was.
					if (newPlaylist.isValidIndex(trackNo))
						newPlaylist.setCurrentIndex(trackNo);
				}

				// The service's playback state is copied whenever the service has a playlist.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			// Also reached when the service had no playlist, in which case it simply adopts the
			// new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Finds the view on first use; does nothing if the layout lacks it.
	 */
	private void setTotalTime(String s)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeView != null)
			totalTimeView.setText(s);
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getToneName(int toneType)
	{
		String s;

		switch (toneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				s = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				s = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				s = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + toneType);
		}

		return s;
	}
	
	/** The service takes the play order of the playlist it is handed. */
	static boolean syncSelection()
	{
		return true;
	}

	/** Scrolls the list, if needed, so that the current track shows. */
	void setListSelection()
	{
		if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()))
			getListView().smoothScrollToPosition(playlist.getCurrentIndex());
	}

	/**
	 * After this, every cache action here falls back to sending an intent, or is skipped where no
	 * fallback exists.
	 */
	void onCacheServiceDisconnected()
	{
		audioCacheService = null;
	}

	/** The lookup is over: forget it and its item, so that nothing is restored after rotation. */
	void resetTrackInfoTask()
	{
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/** The track info fields are read by onPrepareDialog(2); nothing else shows them. */
	void populateTrackInfo()
	{
	}

	/** The track info has no views outside its dialog to refresh. */
	void updateTrackInfoViews()
	{
	}

	/**
	 * Finds the view on first use, as setTotalTime does; stopProgressTimer relies on this lookup
	 * having found the view.
	 */
	void setCurrentTime(String s)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);

		if (currentTimeView != null)
			currentTimeView.setText(s);
	}

	/**
	 * statusText is updated even when no view is found, so it is still saved in
	 * onSaveInstanceState and compared by the receivers.
	 */
	final void setTrackTitle(String s)
	{
		statusText = s;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(s);
	}

	/**
	 * Asks the manager to rebuild the playlist from the track resource arrays and to save it
	 * afterwards, then shows the refresh spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status hides it. Unlike the builder in onCreate, this one adds no tracks; the four resource
	 * array ids travel in the intent instead.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.teldelor.aghajorje.Audio73255.PlaylistManager.action.EXPAND",
				                   null, this.getApplicationContext(),
				                   Audio73255_PlaylistManager.class);
		
		PlaylistBuilder builder = new PlaylistBuilder(this)
			.setId(TRACKS_DIR + "playlist_499738_503402_73255")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName());
		
	    Playlist folderInfoList = builder.build();
		
		if (folderInfoList != null)
		{
			// The playlist is published through the manager's static field before the service
			// starts, since the service works from that shared data, as the note in onCreate says.
			Audio73255_PlaylistManager.setCurrentPlaylist(folderInfoList);

			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID", R.array.Audio73255_track_files);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio73255_track_titles);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio73255_track_descriptions);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio73255_track_types);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		}
		else
		{
			// If the builder returns null, a toast tells the user and the list is refreshed with
			// whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared preference file, defaulting to OFF when nothing is stored.
	 * valueOf throws for a stored name that is not a RepeatMode. The fallback to the playlist,
	 * then the service, then OFF is reached only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.teldelor.aghajorje.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

		if (repeatMode == null)
		{
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode, but for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playOrder = null;
		
		SharedPreferences prefs = getSharedPreferences("com.teldelor.aghajorje.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null)
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));

		if (playOrder == null)
		{
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		
		return playOrder;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which updateListAdapter restores
	 * with setSelectionFromTop, plus the playback state and index when a playlist exists. Example:
	 * row 7 scrolled 12 pixels above the top gives listIndex 7 and listTop -12. Uses the
	 * activity's own preferences, not the file that holds the modes.
	 */
	private void savePlayerState()
	{
	    int idx = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null)
	    {
	    	Editor editor = prefs.edit();
	
	    	if (editor != null)
	    	{
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);
				
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
	
				editor.commit();
	    	}
	    }
	}

	final boolean isPlayingPlaylist()
	{
		// False when either side is missing; otherwise the result of Playlist.matches.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	// Stops the progress timer and makes sure the current time is shown.
	final void stopProgressTimer()
	{
		// Until setCurrentTime has found currentTimeView, this leaves the timer untouched.
		if (progressTimer != null && currentTimeView != null)
		{
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isPhone()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	
		// A missing TelephonyManager counts as a phone, so the ringtone option is offered.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * The share text comes from the first source that gives one: the service's now-playing text
	 * and shared URI when the service is prepared, else the playlist's current item through
	 * buildTrackText, else the action bar title. The no_track text is not shared as a title.
	 * Example: a prepared service with text X and a shared URI U gives listening_to(X), then a
	 * space, then U.
	 */
	private Intent createShareIntent()
	{
		String s = "";
		
		if (audioService != null && audioService.isPrepared())
		{
			String track = audioService.getNowPlayingText();
			
			if (track != null && track.length() > 0)
			{
				if (! track.equals(getString(R.string.no_track)))
					s = getString(R.string.listening_to, track);
			}
			
			AudioItem current = audioService.getCurrentItem();
			
			if (current != null)
			{
				if (current.isUriShared())
				{
					if (s.length() > 0)
						s += " ";
			
					s += current.getUri();
				}
			}
		}
		else if (playlist != null)
		{
			if (playlist.getCurrentIndex() != -1)
				s = buildTrackText(playlist.getCurrentItem());
		}
		
		if (s.length() == 0)
		{
			String albumName = ActionBarHelper.getTitle(this, themeIndex);
			s = getString(R.string.listening_to, albumName);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, s);
		
		return intent;
	}
	
	/**
	 * With the menu item present, the spinner replaces its action view now; otherwise
	 * refreshPending defers it to onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}

	final void resetProgress()
	{
		// Looks up the seek bar again if onStop cleared it.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}
	
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		
		// Cleared even without a menu item, so a later onCreateOptionsMenu does not start a
		// spinner for a finished refresh.
		refreshPending = false;
	}

	/**
	 * Looks up the seek bar on every call and enables it only while the service holds this
	 * screen's playlist. When the service is prepared, the max is the track duration and the
	 * progress is its position; a position or duration of -1 shows 0:00. While playing,
	 * seekUpdater is posted after 1000 ms. The seek listener is installed again on each call, and
	 * the play and pause buttons follow isPlaying.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				
				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());
			
					// The title is taken from the service only when no title view is cached, as
					// after playTrack or onStop has cleared it.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
			
					int currentPosition = audioService.getPosition();
			
					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormat.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
			
					int totalTime = audioService.getDuration();
			
					if (totalTime != -1)
						setTotalTime(TimeFormat.format(totalTime));
					else
						setTotalTime("0:00");
					
					if (audioService.isPlaying())
			        	seekBar.postDelayed(seekUpdater, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));				
			
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The playlist is put into the manager's static field before SAVE is sent; PLAYLIST_SAVED
	 * comes back as a broadcast.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.teldelor.aghajorje.Audio73255.PlaylistManager.action.SAVE", null, this, Audio73255_PlaylistManager.class);
		intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio73255_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Both icons follow the persisted preferences rather than the playlist.
	 */
	final void updateIndicators()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

    //------------- Override default methods.
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
	public void onBackPressed()
	{
		// LaunchManager is told before super, which may finish the activity.
		LaunchManager.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Transport buttons send intents to the service. Prev and next move the service when it plays
	 * this playlist; otherwise only the local playlist's current index moves and the list redraws.
	 * Shuffle toggles the persisted order, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back
	 * to OFF, each with a toast.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current index, or track 0 when there is no playlist.
					int track = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", track);
					intent.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();

					if (baseAdapter != null)
						baseAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(PlaylistAdvanceReason.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();

					if (baseAdapter != null)
						baseAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode mode = getRepeatMode();
				
				switch (mode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				}
			}
		}
	}

	/**
	 * The item id carries the list position and the group id carries the action. Cache actions
	 * call the bound AudioCacheService directly and otherwise start it with a DOWNLOAD or DELETE
	 * intent. Pause, stop and rewind act on the service only when the index is the current track
	 * of the playlist the service plays. An id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		boolean bConsumed;
		int index = menuItem.getItemId();
		
		if (index != -1)
		{
			// Example: list position 2 with a listOffset of 3 gives playlist index 5.
			index += listOffset;
			int groupId = menuItem.getGroupId();
			bConsumed = true;
			Intent intent;
			Playlist audioPlaylist;
			
			switch(groupId)
			{
				case Menu.FIRST:
				    if (ringtoneEnabled)
				    	setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				    break;

				case Menu.FIRST + 1:
					if (notificationEnabled)
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case Menu.FIRST + 2:
					if (alarmEnabled)
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;

				case Menu.FIRST + 3:
					if (shareEnabled)
					{
						intent = null;

						if (playlist != null)
						{
							// The index was checked with isValidIndex when the menu was built.
							AudioItem item = playlist.getItem(index);

							if (item != null)
							{
								String s = buildTrackText(item);
								
								if (s.length() == 0)
								{
									String albumName = ActionBarHelper.getTitle(this, themeIndex);
									s = getString(R.string.listening_to, albumName);
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, s);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
						if (intent != null)
							startActivity(intent);
					}
					break;

				case Menu.FIRST + 5:
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(index);
						
						if (item != null)
						{
							// Stored before showDialog(3) because onPrepareDialog(3) reads it to
							// start the lookup; onSaveInstanceState also keeps it while the lookup
							// runs.
							trackInfoItem = item;
							showDialog(3);
						}
					}
					break;
				case Menu.FIRST + 10:
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(index);
					
						if (item != null && item.isCacheable() && ! item.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								// The two download groups differ only in the autoplay flag they
								// pass on.
								audioCacheService.download(item.getUri(), false, true);
							}
							else
							{
								intent = new Intent("com.teldelor.aghajorje.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", item.getUri());
								intent.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case Menu.FIRST + 11:
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(index);
						
						if (item != null && item.isCacheable() && ! item.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(item.getUri(), false, false);
							}
							else
							{
								intent = new Intent("com.teldelor.aghajorje.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", item.getUri());
								intent.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case Menu.FIRST + 12:
					// Cancelling needs the bound service; there is no intent fallback.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem item = playlist.getItem(index);
						
						if (item != null)
							audioCacheService.cancelDownload(item.getUri());
					}
					break;
				case Menu.FIRST + 13:
					playTrack(index);
					break;
				case Menu.FIRST + 14:
					playTrack(index);
					
					break;
				case Menu.FIRST + 15:
					if (audioService != null && playlist != null)
					{
						audioPlaylist = null;
					
						if (audioService != null)
							audioPlaylist = audioService.getPlaylist();
							
						if ((playlist.matches(audioPlaylist) && playlist.isCurrentIndex(index)))
						{
							// Current item.
							
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case Menu.FIRST + 16:
					if (audioService != null && playlist != null)
					{
						audioPlaylist = null;
					
						if (audioService != null)
							audioPlaylist = audioService.getPlaylist();
							
						if ((playlist.matches(audioPlaylist) && playlist.isCurrentIndex(index)))
						{
							// Current item.
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case Menu.FIRST + 17:
					if (audioService != null && playlist != null)
					{
						audioPlaylist = null;
					
						if (audioService != null)
							audioPlaylist = audioService.getPlaylist();
						
						// Rewind: the current track is moved to position 0 in the service, and the
						// item's cached value is reset to 0. Other items only get the reset, which
						// needs the cache service. The list redraws only when something changed.
						boolean mustUpdate = false;
						
						if ((playlist.matches(audioPlaylist) && playlist.isCurrentIndex(index)))
						{
							// Current item.
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							
							if (audioCacheService != null)
								audioCacheService.setItemValue(playlist.getItemUri(index), 0);
							
							mustUpdate = true;
						}
						else
						{
							// Not the current item.
							if (audioCacheService != null)
							{
								audioCacheService.setItemValue(playlist.getItemUri(index), 0);
								mustUpdate = true;
							}
						}
						
						if (mustUpdate)
						{
							BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
							
							if (baseAdapter != null)
								baseAdapter.notifyDataSetChanged();
						}
					}
					break;
				case Menu.FIRST + 18:
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(index);
						
						if (item != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(item.getUri());
							}
							else
							{
								intent = new Intent("com.teldelor.aghajorje.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", item.getUri());
								startService(intent);
							}
						}
					}
					break;

				default:
					bConsumed = super.onContextItemSelected(menuItem);
			}
		}
		else
		{
		    bConsumed = super.onContextItemSelected(menuItem);
		}

		return bConsumed;
	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
        
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated layout keeps its own root id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				
				if (trackTitleView != null)
				{
					// A color the parser rejects leaves the default text color.
					try
					{
						int trackTitleTextColor = ColorUtil.parseColor("#bebebe"); 
						trackTitleView.setTextColor(trackTitleTextColor);
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		
		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null)
			view.setOnClickListener(this);
		
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null)
			view.setOnClickListener(this);
		
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getThemeIndex(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		// Initialize the player's context menu.
		ListView listView = getListView();
		registerForContextMenu(listView); /** Context menu for internal player. */
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
			
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio73255_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		
		if (backgroundFrosting != null)
		{
			int frostingColor = 0x7f333333;
			backgroundFrosting.setBackgroundColor(frostingColor);
		}
		
		// This local chooses the playlist age below.
		boolean showingRingtoneInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			// A restored lookup or an open track-info dialog marks the screen as showing info,
			// which later sets the load age to 0.
			if (trackInfoItem != null)
				showingRingtoneInfo = true;
			else
				showingRingtoneInfo = showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// True only when there is no saved state, so rotation does not trigger autoplay.
		needsInitialLoad = (savedInstanceState == null);
	
		if (Audio73255_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
				// Computed only on a fresh start; after rotation the restored values are kept.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio73255_track_types, R.array.Audio73255_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// Since static data is used for communicating with the service, if the service
			// is already running when the app is restarted then I have to wait for its
			// broadcast to receive the status values and restart it.
			if (Audio73255_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		else	// Service isn't running, and I don't know if expanding or saving is needed.
		{
			// Example: restoring after rotation with dialog 2 open gives 0; a fresh start gives
			// ONE_DAY_MILLISECS.
			long maxAgePlaylist = (showingTrackInfo || showingRingtoneInfo)
								  ? 0
								  : ONE_DAY_MILLISECS;
			
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio73255_track_types, R.array.Audio73255_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(maxAgePlaylist);
			}
			else
			{
				// A playlist that is not expandable skips the manager entirely, so the list shows
				// at once.
				PlaylistBuilder builder = new PlaylistBuilder(this)
						.setId(TRACKS_DIR + "playlist_499738_503402_73255")
						.addTracks(this, R.array.Audio73255_track_files, R.array.Audio73255_track_titles, R.array.Audio73255_track_descriptions, R.array.Audio73255_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName());

				playlist = builder.build();
				updateListAdapter(listView);
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LaunchManager.onCreate(this, contentLayout);
		
		ScreenTracker.track(this);
		
   		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
   		if (display != null)
   			lastRotation = display.getRotation();
	}   

	/**
	 * Entries carry the raw list position; onContextItemSelected adds listOffset itself. The
	 * ringtone entry appears only when isPhone is true.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;

		// Nothing is added for a position outside the playlist, so the menu stays empty.
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
		
		    if (item != null)
		    {
				menu.setHeaderTitle(item.getTitle());
				// Only an item that is present gets the track-info entry; otherwise the header
				// falls back to a generic title.
				menu.add(Menu.FIRST + 5, info.position, 0, R.string.audio_context_menu_track_info);
		    }
		    else
		    {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
		
		    if (ringtoneEnabled && isPhone())
		    	menu.add(Menu.FIRST, info.position, 0, R.string.audio_context_menu_ringtone);
		
		    if (notificationEnabled)
		    	menu.add(Menu.FIRST + 1, info.position, 0, R.string.audio_context_menu_notification_sound);
		
		    if (alarmEnabled)
		    	menu.add(Menu.FIRST + 2, info.position, 0, R.string.audio_context_menu_alarm_sound);
		
		    if (shareEnabled)
		    	menu.add(Menu.FIRST + 3, info.position, 0, R.string.audio_context_menu_share);
		}
    }
    
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 3:
			{
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskListener(this));
				dialog = progress;
				break;
			}
			case 2:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				
				builder.setPositiveButton(android.R.string.ok, new DialogDismissListener(this));
				builder.setOnCancelListener(new PlaybackCancelListener(this));

				dialog = builder.create();
				break;
			}
			
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The share intent is built once here, so the provider shares the text as of menu
		// creation. The refresh item is kept only when needRefreshAction is set, and a pending
		// spinner is shown now that the item exists.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				
				if (shareActionProvider != null)
				{
					String shareHistoryFileName = "share_history.xml";
					shareActionProvider.setShareHistoryFileName(shareHistoryFileName);
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			
			if (refreshPending)	// A refresh operation is pending.
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels a running track-info lookup, drops the service reference and releases the
		// background drawables; unbinding already happened in onStop.
		LaunchManager.onDestroy(this);
		
		super.onDestroy();

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		this.audioService = null;
		
		if (backgroundImage != null) 
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position + listOffset;
		
		// A negative index is ignored; the superclass is still called.
		if (index >= 0)
			playTrack(index);
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Shuffle items apply the order and still report not consumed, so ActionBarHelper and the
		// superclass see them too. Repeat items are consumed only when a playlist exists. Refresh
		// first saves the list position, then expands the playlist again.
		boolean bConsumed = true;
		
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				
				break;
			case R.id.refresh:
			{
				savePlayerState();
				expandPlaylist();
				break;
			}
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				bConsumed = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				bConsumed = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
					setRepeatMode(RepeatMode.OFF, null);
				else
					bConsumed = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				else
					bConsumed = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				else
					bConsumed = false;
				break;
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				break;
			}
			default:
				bConsumed = false;
				break;
		}

		if (! bConsumed)
			bConsumed = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		
		return bConsumed;
	}

	@Override
	protected void onPause()
	{
		// savePlayerState below runs on every pause, so the next updateListAdapter call can
		// restore the scroll position.
		LaunchManager.onPause(this);
		
		super.onPause();

		savePlayerState(); // Always onPause().

		retainingConfig = false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Dialog 2: each optional field shows its heading, divider line and text only when it is
		// non-empty, and hides all three otherwise; an empty title shows the track_has_no_title
		// text instead. Dialog 3 starts the metadata lookup described below.
		super.onPrepareDialog(id, dialog);
		
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				// Shoutcast.
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
				
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						// The runnable is queued on the scroll view rather than run while the
						// dialog is being prepared.
						if (scrollView != null)
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// Starts the lookup for trackInfoItem and keeps the task in trackInfoTask so onDestroy
			// can cancel it. Live streams go through GetShoutcastMetadataTask, assets through
			// MetadataTask, other items through LoadTrackTask.
			AudioItem playlistItem = trackInfoItem;
            AudioTrackInfoListener infoListener;
	        
	        if (playlistItem != null)
	        {
	        	if (playlistItem.getType().isLiveStream())
	        	{
	        		trackInfoItem = playlistItem;
	    	        StatusCallback callback = new StatusCallback(this, playlistItem);
	    	        GetShoutcastMetadataTask shoutcastTask = new GetShoutcastMetadataTask(callback);
					trackInfoTask = shoutcastTask;
	        	    shoutcastTask.execute(playlistItem.getUri());
	        	}
	        	else
	        	{
	    			trackInfoItem = playlistItem;
	    			infoListener = new AudioTrackInfoListener(this, playlistItem);
	    			
	                if (playlistItem.isAsset())
	                {
	        	        MetadataTask metadataTask = new MetadataTask(infoListener);
	        			trackInfoTask = metadataTask;
	        	        
	        	        try
	        	        {
	        	        	String filename = playlistItem.getUri();
	        	        	// A lookup restored after a turn may run before the playlist loads: with no
	        	        	// folder the asset is not found and the item's own details are shown.
	        	        	String folderName = playlist != null ? playlist.getFolder() : null;
	        	        	
	        	        	if (folderName != null && ! "".equals(folderName))
	        	        		filename = folderName + "/" + filename;
	        	        	
	        	        	// openFd throws IOException for a missing asset; that path clears the
	        	        	// task state and posts ShowTrackInfoRunnable for the item instead.
	        	        	AssetFileDescriptor assetFD = getAssets().openFd(filename);
	        	        	
	        	        	metadataTask.execute(assetFD);
	        	        }
	        	        catch (IOException e)
	        	        {
	        	        	e.printStackTrace();
	        	        	trackInfoTask = null;
	        	        	trackInfoItem = null;
	        	        	
	        	        	if (handler != null)
	        	        	{
	        	        		ShowTrackInfoRunnable showTrackInfoRunnable = new ShowTrackInfoRunnable(this, playlistItem);
	        	        		handler.post(showTrackInfoRunnable);
	        	        	}
	        	        }
	    			}
	                else
	                {
	    		        LoadTrackTask loadTrackTask = new LoadTrackTask(infoListener);
	    				trackInfoTask = loadTrackTask;
	    		        loadTrackTask.execute(playlistItem.getUri());
                	}
	        	}
	        }
	        else
	        {
	        	// A null item posts TrackInfoErrorRunnable instead of starting any task.
	        	if (handler != null)
	        	{
	        		TrackInfoErrorRunnable trackInfoErrorRunnable = new TrackInfoErrorRunnable(this);
	        		handler.post(trackInfoErrorRunnable);
	        	}
	        }
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Each time the menu is shown, checks the submenu entries that match the persisted order
		// and repeat mode.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);

		if (menuItem != null)
		{
			SubMenu menu1 = menuItem.getSubMenu();

			if (menu1 != null)
			{
				PlayOrder mode = getPlaylistMode();
				menuItem = menu1.findItem((mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
			
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		
		menuItem = menu.findItem(R.id.repeat_mode);
		
		if (menuItem != null)
		{
			SubMenu menu1 = menuItem.getSubMenu();
			
			if (menu1 != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				
				switch (repeatMode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
				}

				menuItem = menu1.findItem(id);

				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    protected void onRestart()
    {
        super.onRestart();

        // Only for expandable playlists: an EXPANDED status expands again, and a SAVED status
        // reloads with a one-day age; other statuses do nothing.
        if (playlistExpandable)
        {
        	LaunchManager.onRestart();

            PlaylistStatus status = Audio73255_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
        		expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long reloadTimeout = ONE_DAY_MILLISECS;	// Should reload after this amount of time.
                loadPlaylist(reloadTimeout);
            }
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Applied once, then cleared so a later resume does not jump back.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LaunchManager.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that a configuration change is under way; onPause clears it.
		retainingConfig = true;
	
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Keys must match the reads in onCreate. GettingTrackInfo is written only while a lookup
		// item is held. The scroll offset is refreshed only when dialog 2 is showing; otherwise
		// the last known value is written.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		// Binds AudioService with its START action if no bind is finished or pending, binds the
		// cache service, and registers the three receivers. It then refreshes the seek bar with
		// whatever service reference is already set.
		super.onStart();

		LaunchManager.onStart(this);
		
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeIndex);
		
		// Read again on each start, so a changed preference takes effect.
		streamingType = PodcastPreferences.getPlaybackMode(this);

		if (! serviceBound && ! bindingInProgress)
		{
			bindingInProgress = true;
			// Activity will be bound to the AudioService. See
			// ServiceConnection playerConnection.
			Intent intent = new Intent("com.teldelor.aghajorje.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound beside it; its connection loads this screen's cache file. The
		// flag is set at once, so that onStop unbinds a bind that is still connecting.
		if (! cacheBound)
			cacheBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null)
		{
			// These five actions are the ones AudioServiceReceiver checks.
			IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio73255$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.aghajorje.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio73255$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio73255$PlaylistManagerReceiver(this);

			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves only when the manager is not already saving or expanding, since an expansion
		// already asks for a save afterwards.
		if (playlistExpandable && ! Audio73255_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// Then cancels the cache status task, unbinds both services and unregisters the receivers
		// registered in onStart.
		if (loadTask != null) 
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// A bind still connecting is released too.
		if (serviceBound || bindingInProgress)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindingInProgress = false;
		}

		if (cacheBound)
		{
			unbindService(audioCacheConnection);
			cacheBound = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Cleared so that setTrackTitle and updateSeekBar look the views up again after the next
		// start.
		trackTitleView = null;
		seekBar = null;
		
		// Hides any spinner and clears refreshPending.
		hideRefreshProgress();
		
		LaunchManager.onStop(this);
	}

	@Override
    protected void onUserLeaveHint()
    {
    }
}
