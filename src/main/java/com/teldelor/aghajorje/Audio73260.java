/*
 * Shows one fixed audio playlist as a list and drives its playback through a bound AudioService,
 * and its track downloads through a bound AudioCacheService. onStart binds both services and
 * registers three receivers; these feed service and playlist-manager broadcasts back into this
 * activity's package-private methods, and onStop saves, unbinds and unregisters in turn. The
 * playlist is either built directly from resource arrays or, when expandable, loaded or expanded
 * by Audio73260_PlaylistManager and delivered by broadcast. Shuffle and repeat modes live in
 * shared preferences and are pushed to both the local playlist and the service's copy. Track-info
 * lookups run as async tasks behind a progress dialog and survive recreation through saved
 * instance state.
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
import android.content.res.AssetFileDescriptor;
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

public class Audio73260 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so every instance shares one helper; onCreate asks it for the action bar style.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once, and the share text
	 * reads it for the screen title.
	 */
	int themeIndex = -1;
	private ImageView backgroundImage;
	/**
	 * Read from the default display at the end of onCreate; stays -1 if no display was returned.
	 */
	private int displayRotation = -1;

	/**
	 * On the first call an adapter is created over the current playlist; on later calls the
	 * existing adapter is given the new playlist. The scroll position saved by saveListPosition is
	 * then restored, so a reload or expansion leaves the list where the user was. Example:
	 * listIndex 12 and listTop -30 put row 12 at the top, 30 px scrolled off.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio73260));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// Per-activity preferences; with nothing saved, the defaults 0 and 0 mean the top of
			// the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				ListView list = getListView();
				list.setSelectionFromTop(listIndex, listTop);
			}

			// Auto-play is considered once per fresh launch. initialLoad stays true until a call
			// finds both a playlist and a bound service, so an early bind before the service
			// connects does not use up the check.
			if (initialLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches
					(audioService.getPlaylist());
				// shouldAlwaysAutoPlay starts track 0 unconditionally. shouldAutoStartWhenIdle does so only
				// when the service holds a different playlist, so reopening a list that is already
				// playing does not restart it.
				if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldAutoStartWhenIdle() && !samePlaylist))
					this.playTrack(0);

				// Cleared here so later rebinds from refresh or reload never restart playback.
				initialLoad = false;
			}
		}
	}

	/**
	 * The item whose info is being looked up. It is saved as GettingTrackInfo, so a lookup in
	 * progress is restarted after recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running lookup task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;

	/**
	 * Whether the options menu keeps its refresh item; set from playlistIsExpandable and saved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	private boolean playlistIsExpandable;

	/**
	 * The track-info dialog's inflated view, created in onCreateDialog and searched in
	 * onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * The result of the last lookup. These fields are saved and restored with the instance state
	 * and read by onPrepareDialog to fill the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Ids given to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * The screen's own playlist; null until it is built in onCreate or delivered by the playlist
	 * manager.
	 */
	Playlist playlist;

	// Hands the playlist to the service, keeping the service's current track selected.
	void applyPlaylist(Playlist playlist) {
		// Nothing happens until the service is bound. When the service already holds a list, the
		// code checks whether it is the same list, or else one that matches the new one, before
		// replacing it.
		if (audioService != null && playlist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.beginMatching();

				// Compared with the field rather than the argument. The receivers assign the field
				// first, so both usually refer to the same list.
				final boolean samePlaylist = oldPlaylist.isEqualTo
					(this.playlist);
				if (!samePlaylist) {
					// A different list that does not match is left alone: the service keeps its
					// own playlist and nothing is handed over.
					if (!oldPlaylist.matches(playlist))
						return;

					// The old list's index is kept when its item is still the service's current
					// item. Otherwise the service's item is looked up in the new list, first by
					// item and then by URI. Example: the old list says 3, but the service plays an
					// item now at position 5; indexOf returns 5.
					int trackIndex = oldPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = playlist.indexOf
								(currentItem);
							if (trackIndex == -1)
								trackIndex = playlist.indexOfUri
									(currentItem.getUri());
						}
						else {
							trackIndex = -1;
						}
					}

					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (playlist.isValidIndex(trackIndex))
						playlist.setCurrentIndex(trackIndex);
				}
				// Copies the service's play/pause/stop state so the rows draw the right marker.
				playlist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Builds an empty playlist with this screen's fixed id and current modes, and places it in the
	 * manager's static slot. It then asks the manager to fill it from the four resource arrays and
	 * save the result to the JSON file. The result arrives as PLAYLIST_EXPANDED, or as an ERROR
	 * with ERROR_EXPANDING; both clear the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.aghajorje.Audio73260.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio73260_PlaylistManager.class);

		Playlist emptyPlaylist = new PlaylistBuilder(this)
			.setId("Audio73260/playlist_499738_503402_73260")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();

		if (emptyPlaylist != null) {
			Audio73260_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID", R.array.Audio73260_track_files);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio73260_track_titles);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio73260_track_descriptions);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio73260_track_types);
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", "Audio73260_playlist.json");
			intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Asks the manager to read the saved JSON file, passing the maximum age it accepts. The answer
	 * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the second starts an expansion. The
	 * callers pass 86400000 ms (one day), or 0 from onCreate while track info is being restored.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.teldelor.aghajorje.Audio73260.PlaylistManager.action.LOAD", null, this, Audio73260_PlaylistManager.class);
		intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", "Audio73260_playlist.json");
		intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The manager saves whatever is in its static slot, so this screen's playlist is placed there
	 * before the SAVE request starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.aghajorje.Audio73260.PlaylistManager.action.SAVE", null, this, Audio73260_PlaylistManager.class);
		intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", "Audio73260_playlist.json");
		Audio73260_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Used for every bindService and unbindService call for AudioService, including the bind in
	 * playTrack.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnectionAlt(this);

	private Audio73260$AudioServiceReceiver audioServiceReceiver;
	AudioService audioService;
	/**
	 * Holds bindService's return value from onStart until onStop unbinds.
	 */
	boolean cacheBound;

	private Audio73260$PlaylistManagerReceiver playlistManagerReceiver;

	private ServiceConnection audioCacheConnection =
		new CacheServiceConnectionAlt(this);
	AudioCacheService audioCacheService;

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for that URI.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 &&
		  new File(audioCacheService.getFilePath(uri)).exists();
	}

	private Audio73260$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Builds share text: the title followed by album, artist and year in parentheses, with empty
	 * parts skipped, then the URI if the item allows sharing it. An item with no title gives its
	 * URI, or an empty string. Example: title Song, no album, artist Band, year 1999 gives "Song
	 * (Band, 1999)". The result is always wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String src;
		if (item != null) {
			src = item.getTitle();
			if (src != null && src.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					src += " (";
					if (hasAlbum) {
						src += album;

						if (hasArtist) {
							src += ", " + artist;
						}
						if (hasYear) {
							src += ", " + year;
						}
					}
					else if (hasArtist) {
						src += artist;

						if (hasYear) {
							src += ", " + year;
						}
					}
					else if (hasYear) {
						src += year;
					}

					src += ")";
				}

				// A shared URI is added after the text, with one space between them.
				if (item.isUriShared()) {
					if (src.length() > 0)
						src += " ";
					src += item.getUri();
				}
			}
			else {
				String url = item.getUri();
				if (url != null && url.length() > 0)
					src = item.getUri();
				else
					src = "";
			}
		}
		else {
			src = "";
		}

		return getString(R.string.listening_to, src);
	}

	/**
	 * Blinks the elapsed-time label while playback is paused; started and stopped by
	 * startTimeBlink and stopTimeBlink.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableAlt(this));

	/**
	 * Used by onPrepareDialog to post failure callbacks, so they run after that method has
	 * returned.
	 */
	private final Handler handler = new Handler();

	static boolean debugEnabled = true;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * Reads REPEAT_MODE from the shared AudioActivity preferences, defaulting to OFF. The stored
	 * string must name a RepeatMode constant, or valueOf throws. The playlist, service and OFF
	 * fallbacks apply only when no mode was read.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = this.getSharedPreferences("com.teldelor.aghajorje.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode.valueOf
			  (prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}

		return mode;
	}

	/**
	 * Same scheme as getRepeatMode, for PLAYLIST_MODE with a default of SEQUENTIAL; the value must
	 * name a PlayOrder constant.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;

		SharedPreferences prefs = this.getSharedPreferences("com.teldelor.aghajorje.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = PlayOrder.valueOf
			  (prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));

		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}

		return mode;
	}

	// Saves the first visible position of the ListView,
	// the index of the current track and
	// the state of the player.
	private void saveListPosition() {
		// The saved pair is the first visible position plus its row's top offset. The offset is
		// negative when that row is partly scrolled off, and 0 when the list has no rows.
		final ListView listView = this.getListView();

		int listIndex = listView.getFirstVisiblePosition();
		View listTopView = listView.getChildAt(0);
		int listTop = (listTopView == null) ? 0 : listTopView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());

					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				// commit writes synchronously, so the position is stored before onPause returns or
				// before the refresh reload reads it.
				editor.commit();
			}
		}
	}

	/**
	 * These flags gate the share action and the context-menu entries; none is changed anywhere in
	 * this class.
	 */
	private boolean showShareAction = true;

	private boolean allowAlarmSound = true;
	private boolean allowNotificationSound = true;
	private boolean allowRingtone = true;
	private boolean allowShare = true;

	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows it later. It is saved across recreation.
	 */
	private boolean progressPending;
	boolean blinkVisible = false;

	/**
	 * Added to list positions to get playlist indices, in the context menus and in list clicks.
	 */
	private int playlistOffset;

	/**
	 * A missing TelephonyManager counts as having phone service; otherwise any phone type except
	 * NONE does. The result decides whether the ringtone entry is offered and allowed.
	 */
	private final boolean hasPhoneService() {
		boolean hasPhoneService;
		TelephonyManager telephonyService = (TelephonyManager)getSystemService
			(Context.TELEPHONY_SERVICE);
		if (telephonyService == null)
			hasPhoneService = true;
		else
			hasPhoneService = telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return hasPhoneService;
	}

	private ImageButton playButton;
	private ImageButton pauseButton;

	private MenuItem refreshItem;

	/**
	 * The last text given to setTrackTitle; the receivers compare it with the no_track string, and
	 * it is saved across recreation.
	 */
	String statusText;

	private TextView trackTitleView;

	/**
	 * The view is looked up lazily. playTrack and onStop reset trackTitleView to null, which also
	 * tells updateSeekBar to fetch the title from the service again.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;

		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById
				(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * One Toast is reused, so repeated toggles replace its text instead of stacking messages.
	 * Empty or null messages are ignored.
	 */
	private void showStatusToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	private Toast statusToast = null;

	/**
	 * True only when the service is bound and its playlist matches this screen's; the receivers
	 * and the prev/next buttons use it to decide whether the service is playing this list.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null &&
		  playlist != null &&
		  playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only when playing is true and the
	 * service plays this screen's list; otherwise play shows.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPlay;
		if (playing) {
			if (isPlayingPlaylist())
				showPlay = false;
			else
				showPlay = true;
		}
		else {
			showPlay = true;
		}

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (showPlay)
				playButton.setVisibility(View.VISIBLE);
			else
				playButton.setVisibility(View.GONE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPlay)
				pauseButton.setVisibility(View.GONE);
			else
				pauseButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicatorShuffle =
			(ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable
					(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().getDrawable
					(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable
					(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the order on the local list, shuffling it for SHUFFLE. The service's copy gets the same
	 * order; it is reshuffled only when there is no local list or hasSameOrder reports that it
	 * differs from the local list. The mode is then stored as PLAYLIST_MODE and an optional toast
	 * is shown.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastMessage) {
		Playlist myPlaylist;
		Playlist mediaPlaylist;

		myPlaylist = playlist;
		if (myPlaylist != null) {
			myPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE)
				myPlaylist.shuffle();
		}

		if (audioService != null)
			mediaPlaylist = audioService.getPlaylist();
		else
			mediaPlaylist = null;

		if (mediaPlaylist != null) {
			mediaPlaylist.setPlayOrder(playlistMode);

			if (playlistMode == PlayOrder.SHUFFLE) {
				if (myPlaylist == null ||
				  !mediaPlaylist.hasSameOrder(myPlaylist)) {
					mediaPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);

		SharedPreferences prefs = this.getSharedPreferences("com.teldelor.aghajorje.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
			showStatusToast(toastMessage);
	}

	private void updateRepeatIndicator(RepeatMode playlistRepeatMode) {
		ImageView indicatorRepeat =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (playlistRepeatMode) {
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable
					(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable
					(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable
					(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable
					(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the service and the local list, updates the icon, stores REPEAT_MODE and
	 * shows an optional toast.
	 */
	private void setRepeatMode(RepeatMode playlistRepeatMode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(playlistRepeatMode);

		if (playlist != null)
			playlist.setRepeatMode(playlistRepeatMode);

		updateRepeatIndicator(playlistRepeatMode);

		SharedPreferences prefs = this.getSharedPreferences("com.teldelor.aghajorje.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", playlistRepeatMode.name());

				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
			showStatusToast(toastMessage);
	}

	/**
	 * Both icons follow the stored preferences, not the playlist's own modes.
	 */
	void refreshPlaylistModes() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Posted by updateSeekBar 1000 ms ahead while the service is playing.
	 */
	Runnable progressRunnable =
		new ProgressRunnableAlt(this);

	/**
	 * True only when onCreate ran without saved state; cleared by bindListAdapter after its
	 * auto-play check.
	 */
	boolean initialLoad;

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LaunchManager is told first, before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		LaunchManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and starts its play action at the list's current
	 * index (0 when there is no list). Pause and stop only send the service's actions. Prev and
	 * next move the service when it plays this list; otherwise they only move the local current
	 * index and redraw the rows, without starting playback. The two indicator boxes cycle the
	 * modes and show a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;

		final int id = view.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(this.playlist);

				audioService.refreshPlaylist();
				Intent intentResume = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = 0;
				if (playlist != null)
					trackIndex = playlist.getCurrentIndex();
				intentResume.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", trackIndex);
				intentResume.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 0);
				startService(intentResume);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intentPause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intentPause);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intentStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intentStop);
			}
		}
		else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				Intent intentPrevious = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intentPrevious);
			}
			else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
				  Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intentNext = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intentNext);
			}
			else if (playlist != null) {
				playlist.next(PlaylistAdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
				  Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// SEQUENTIAL becomes SHUFFLE; any other order becomes SEQUENTIAL.
			PlayOrder playlistMode;

			playlistMode = this.getPlaylistMode();
			if (playlistMode == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(PlayOrder.SHUFFLE,
				  getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlayOrder.SEQUENTIAL,
				  getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			RepeatMode repeatMode = this.getRepeatMode();

			switch (repeatMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK,
				  getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS,
				  getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF,
				  getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Marks the index current, then reads the row from the adapter, so list positions and playlist
	 * indices must line up. The service gets the playlist, has auto-resume turned off and is sent
	 * a play action for the index. If it is not yet bound, the same intent is used to bind it, and
	 * bindingPending stops onStart from binding a second time.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);

		AudioItem audioItem = (AudioItem)getListAdapter().getItem
			(index);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent intentPlay = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intentPlay.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", index);
			startService(intentPlay);

			// Makes updateSeekBar fetch the title of the new track from the service.
			trackTitleView = null;

			if (!serviceBound) {
				bindingPending = true;
				bindService(intentPlay, serviceConnection, BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Checks in turn that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the item is not a live stream, and that the device has phone service or the type
	 * is not a ringtone. Each failure shows its own toast. Otherwise SetRingtoneService gets the
	 * item, the playlist folder and the type, and reports back through SetRingtoneReceiver.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		boolean haveSDCard = Environment.MEDIA_MOUNTED.equals
			(Environment.getExternalStorageState());

		if (!haveSDCard) {
			String message = getString(R.string.unable_to_set_no_external_storage, 
			  getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message,
			  Toast.LENGTH_LONG).show();
		}
		else {
			if (playlist != null) {
				AudioItem audioItem = null;

				if (playlist.isValidIndex(trackIndex))
					audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message,
						  Toast.LENGTH_LONG).show();
					}
					else if (this.hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent setRingtone = new Intent(this, SetRingtoneService.class);
						setRingtone.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtone.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						setRingtone.putExtra
							("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtone);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
						  Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
					  Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
				  Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws, including when
	 * building the error toasts in setAsRingtone.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * onCreateContextMenu stores the row position as the item id and the action as the group id,
	 * so the playlist index is playlistOffset plus the item id. An id of -1 or an unknown group
	 * goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result;

		int itemId = menuItem.getItemId();
		if (itemId != -1) {
			int index = playlistOffset + itemId;

			switch (menuItem.getGroupId()) {
			case ID_MENU_SET_RINGTONE:
				if (allowRingtone)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case ID_MENU_SET_NOTIFICATION_SOUND:
				if (allowNotificationSound)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case ID_MENU_SET_ALARM_SOUND:
				if (allowAlarmSound)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case ID_MENU_SHARE_TRACK:
				if (allowShare) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareSubject = describeItem(audioItem);
							if (shareSubject.length() == 0)
								shareSubject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
							  Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
						  Toast.LENGTH_LONG).show();
						shareIntent = null;
					}

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case ID_MENU_GET_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						pendingTrackItem = audioItem;
						// The lookup itself starts in onPrepareDialog, which reads
						// pendingTrackItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Only cacheable items that are not live streams are downloaded. A bound cache service
			// is called directly; otherwise a DOWNLOAD intent starts it with AUTOPLAY set to true
			// here and false in the next case.
			case ID_MENU_DOWNLOAD_PLAY_TRACK:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()) {
						final boolean downloadable = !audioItem.getType().isLiveStream();
						if (downloadable) {
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUri
									(), false, true);
							else {
								Intent downloadCacheItem = new Intent("com.teldelor.aghajorje.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadCacheItem.putExtra("com.teldelor.aghajorje.extra.FROM_URI", audioItem.getUri());
								downloadCacheItem.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", true);
								startService(downloadCacheItem);
							}
						}
					}
				}
				break;
			case ID_MENU_DOWNLOAD_TRACK:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()) {
						final boolean downloadable = !audioItem.getType().isLiveStream();
						if (downloadable) {
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUri
									(), false, false);
							else {
								Intent downloadCacheItem = new Intent("com.teldelor.aghajorje.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadCacheItem.putExtra("com.teldelor.aghajorje.extra.FROM_URI", audioItem.getUri());
								downloadCacheItem.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", false);
								startService(downloadCacheItem);
							}
						}
					}
				}
				break;
			// A download can be cancelled only through a bound cache service; otherwise nothing
			// happens.
			case ID_MENU_DOWNLOAD_CANCEL:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri
								());
					}
				}
				break;
			case ID_MENU_PLAY_TRACK:
				playTrack(index);
				break;
			case ID_MENU_RESUME_TRACK:
				playTrack(index);
				break;
			// Pause and stop act only on the row that is current in the list the service is
			// playing; other rows are ignored.
			case ID_MENU_PAUSE_TRACK:
				if (audioService != null && playlist != null) {
					boolean playingTrack =
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index);
					if (playingTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						Intent intentPause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intentPause);
					}
				}
				break;
			case ID_MENU_STOP_TRACK:
				if (audioService != null && playlist != null) {
					boolean playingTrack =
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index);
					if (playingTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						Intent intentStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intentStop);
					}
				}
				break;
			// For the playing row, the service seeks to 0 and the cached value is set to 0. For
			// another row only the cached value is reset. With no cache service and no playing row
			// nothing changes, and the rows are not redrawn.
			case ID_MENU_RESET_TRACK:
				if (audioService != null && playlist != null) {
					boolean changed;
					boolean playingTrack =
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index);
					if (playingTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setItemValue(playlist.getItemUri
								(index), 0);
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setItemValue(playlist.getItemUri(index), 0);
						changed = true;
					}
					else {
						changed = false;
					}

					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached copy of the item, through the bound service or else by starting
			// it with a DELETE intent.
			case ID_MENU_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem.getUri
								());
						else {
							Intent deleteCacheItem = new Intent("com.teldelor.aghajorje.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteCacheItem.putExtra("com.teldelor.aghajorje.extra.FROM_URI", audioItem.getUri());
							startService(deleteCacheItem);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}

			result = true;
		}
		else {
			result = super.onContextItemSelected(menuItem);
		}

		return result;
	}

	/**
	 * Context-menu group ids; onContextItemSelected switches on them.
	 */
	private static final int ID_MENU_SET_RINGTONE = 1;
	private static final int ID_MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int ID_MENU_SET_ALARM_SOUND = 3;
	private static final int ID_MENU_SHARE_TRACK = 4;
	private static final int ID_MENU_GET_TRACK_INFO = 6;

	private static final int ID_MENU_DOWNLOAD_PLAY_TRACK = 11;
	private static final int ID_MENU_DOWNLOAD_TRACK = 12;
	private static final int ID_MENU_DOWNLOAD_CANCEL = 13;
	private static final int ID_MENU_PLAY_TRACK = 14;
	private static final int ID_MENU_RESUME_TRACK = 15;
	private static final int ID_MENU_PAUSE_TRACK = 16;
	private static final int ID_MENU_STOP_TRACK = 17;
	private static final int ID_MENU_RESET_TRACK = 18;
	private static final int ID_MENU_DELETE = 19;

	/**
	 * Inflates the player controls into their stub and wires the buttons to onClick. It applies
	 * the theme and background, and restores the track-info and spinner state from any saved
	 * bundle. It then picks the playlist source: a load or expansion through the manager, or a
	 * list built at once from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep their own ids, which findViewById looks up
			// later.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// An invalid color string leaves the title in its default color.
					try {
						trackTitle.setTextColor(ColorUtil.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		if (this.themeIndex == -1)
			this.themeIndex = ActionBarHelper.getThemeIndex(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio73260_background_image);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7f333333);

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending lookup or an open dialog both count as restoring track info, which affects
			// the load below.
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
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

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}

		initialLoad = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is loaded from its file, accepting a
		// copy up to one day old, or 0 while track info is being restored. A non-expandable one is
		// built from the four resource arrays and bound at once.
		if (!Audio73260_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio73260_track_types,
			  R.array.Audio73260_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistBuilder(this)
					.setId("Audio73260/playlist_499738_503402_73260")
					.addTracks(this, R.array.Audio73260_track_files,
					  R.array.Audio73260_track_titles,
					  R.array.Audio73260_track_descriptions,
					  R.array.Audio73260_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				bindListAdapter(listView);
			}
		}
		else {
			// While the manager is busy, its broadcast will deliver the playlist. On a fresh start
			// the flags are worked out again, and a running expansion shows the spinner.
			if (savedInstanceState == null) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio73260_track_types,
				  R.array.Audio73260_track_files);
			}

			if (Audio73260_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Hardware volume keys change the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LaunchManager.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenTracker.track(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Builds a menu only for rows that map to a valid playlist index. Each entry stores the row
	 * position as its item id and its action as its group id, the pair onContextItemSelected
	 * decodes. Track info is offered only when the item exists, and the ringtone entry only with
	 * phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	   ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;

		int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(ID_MENU_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (allowRingtone && hasPhoneService()) {
				menu.add(ID_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (allowNotificationSound)
				menu.add(ID_MENU_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);

			if (allowAlarmSound)
				menu.add(ID_MENU_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);

			if (allowShare)
				menu.add(ID_MENU_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Builds each dialog once per id; onPrepareDialog fills it every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;

		switch (id) {
			case DIALOG_TRACK_INFO_ID:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
			}
			break;
			case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			}
			break;
			case DIALOG_ABOUT_ID:
			{
				result = AboutDialogs.createAboutDialog(this);
			}
			break;
			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	boolean showingTrackInfo;

	/**
	 * For the info dialog, each of artist, album, year, stream metadata and description hides its
	 * heading, line and text when empty, and shows them otherwise; the title falls back to
	 * track_has_no_title. For the progress dialog, the lookup for pendingTrackItem is started.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						}
						else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					final TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
						if (artistHeadingView != null)
							artistHeadingView.setVisibility(View.GONE);
						if (artistLineView != null)
							artistLineView.setVisibility(View.GONE);
						if (artistTextView != null)
							artistTextView.setVisibility(View.GONE);
					}
					else {
						if (artistHeadingView != null)
							artistHeadingView.setVisibility(View.VISIBLE);
						if (artistLineView != null)
							artistLineView.setVisibility(View.VISIBLE);
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}

					final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					final View albumLineView = trackInfoView.findViewById(R.id.album_line);
					final TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
						if (albumHeadingView != null)
							albumHeadingView.setVisibility(View.GONE);
						if (albumLineView != null)
							albumLineView.setVisibility(View.GONE);
						if (albumTextView != null)
							albumTextView.setVisibility(View.GONE);
					}
					else {
						if (albumHeadingView != null)
							albumHeadingView.setVisibility(View.VISIBLE);
						if (albumLineView != null)
							albumLineView.setVisibility(View.VISIBLE);
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}

					final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					final View yearLineView = trackInfoView.findViewById(R.id.year_line);
					final TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() == 0) {
						if (yearHeadingView != null)
							yearHeadingView.setVisibility(View.GONE);
						if (yearLineView != null)
							yearLineView.setVisibility(View.GONE);
						if (yearTextView != null)
							yearTextView.setVisibility(View.GONE);
					}
					else {
						if (yearHeadingView != null)
							yearHeadingView.setVisibility(View.VISIBLE);
						if (yearLineView != null)
							yearLineView.setVisibility(View.VISIBLE);
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}

					final View castHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View castLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView castTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
						if (castHeadingView != null)
							castHeadingView.setVisibility(View.GONE);
						if (castLineView != null)
							castLineView.setVisibility(View.GONE);
						if (castTextView != null)
							castTextView.setVisibility(View.GONE);
					}
					else {
						if (castHeadingView != null)
							castHeadingView.setVisibility(View.VISIBLE);
						if (castLineView != null)
							castLineView.setVisibility(View.VISIBLE);
						if (castTextView != null) {
							castTextView.setText(trackInfoShoutcast);
							castTextView.setVisibility(View.VISIBLE);
						}
					}

					final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
						if (descriptionHeadingView != null)
							descriptionHeadingView.setVisibility(View.GONE);
						if (descriptionLineView != null)
							descriptionLineView.setVisibility(View.GONE);
						if (descriptionTextView != null)
							descriptionTextView.setVisibility(View.GONE);
					}
					else {
						if (descriptionHeadingView != null)
							descriptionHeadingView.setVisibility(View.VISIBLE);
						if (descriptionLineView != null)
							descriptionLineView.setVisibility(View.VISIBLE);
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll restore runs after this method returns and
								// the dialog is shown.
								scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
							}
						}
					}
				}

			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Live streams go to GetShoutcastMetadataTask, assets are read through an AssetFileDescriptor,
			// and other items go to LoadTrackTask. infoTask is kept so that onDestroy can cancel
			// it.
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					pendingTrackItem = audioItem;
					final StreamInfoCallback streamInfoCallback = new StreamInfoCallback(this, audioItem);
					GetShoutcastMetadataTask shoutcastTask = new GetShoutcastMetadataTask(streamInfoCallback);
					infoTask = shoutcastTask;
					shoutcastTask.execute(audioItem.getUri());
				}
				else {
					pendingTrackItem = audioItem;
					final TrackInfoCallback2 asyncLoadTrackCallback = new TrackInfoCallback2
						(this, audioItem);
					final boolean local = audioItem.isAsset();
					if (local) {
						MetadataTask metadataTask = new MetadataTask(asyncLoadTrackCallback);
						infoTask = metadataTask;
						try {
							String audioFile = audioItem.getUri();
							// A lookup restored after a turn may run before the playlist loads: with no
							// folder the asset is not found and the item's own details are shown.
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder))
								audioFile = audioFolder + "/" + audioFile;
							AssetFileDescriptor assetFileDescriptor =
								getAssets().openFd(audioFile);
							metadataTask.execute(assetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFailedRunnable(this, audioItem));
							}
						}
					}
					else {
						LoadTrackTask loadTrackTask = new LoadTrackTask(asyncLoadTrackCallback);
						infoTask = loadTrackTask;
						loadTrackTask.execute(audioItem.getUri());
					}
				}
			}
			else {
				// With no item to look up, a runnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new NoTrackInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * The share provider gets a fresh intent each time the menu is built. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner requested before the item existed is shown
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)
					shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running lookup and drops the service and background image references along with
	 * the drawables.
	 */
	@Override
	protected void onDestroy() {
		LaunchManager.onDestroy(this);
		super.onDestroy();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingTrackItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indices are ignored; any other index goes to playTrack.
	 */
	@Override
	protected void onListItemClick (ListView listView, View selectedListItem, int position, long rowId) {
		int index = position + playlistOffset;
		if (index >= 0)
			playTrack(index);

		super.onListItemClick(listView, selectedListItem, position, rowId);
	}

	/**
	 * The stop, refresh, share and goto items are handled here. Shuffle items change the mode but
	 * leave result false, so ActionBarHelper and the superclass also see them. Repeat items are
	 * applied only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent intentStop = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(intentStop);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so bindListAdapter restores it once the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}

		if (!result)
			result = ActionBarHelper.handleOptionsItem(this, item);

		if (!result)
			result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * With a prepared service, the text is the now-playing title (unless it is no_track) plus the
	 * item URI when sharing is allowed. Otherwise it is the local current item described by
	 * describeItem. An empty result falls back to listening_to with the screen title.
	 */
	private Intent createShareIntent() {
		String shareSubject = "";

		if (audioService != null &&
		  audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				shareSubject = getString(R.string.listening_to, title);

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (shareSubject.length() > 0)
					shareSubject += " ";
				shareSubject += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareSubject = describeItem(playlist.getCurrentItem());
		}

		if (shareSubject.length() == 0)
			shareSubject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));

		Intent shareIntent;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
		return shareIntent;
	}

	/**
	 * Stores the list position on each pause and clears the flag that
	 * onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		LaunchManager.onPause(this);
		super.onPause();

		saveListPosition();

		this.retainingConfig = false;
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu subMenu;
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = this.getPlaylistMode();
				MenuItem modeItem;
				if (playOrder == PlayOrder.SEQUENTIAL)
					modeItem = subMenu.findItem(R.id.shuffle_mode_off);
				else
					modeItem = subMenu.findItem(R.id.shuffle_mode_on);

				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = this.getRepeatMode();
				int modeId;
				switch (repeatMode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				default:
					modeId = R.id.repeat_mode_off;
					break;
				}

				MenuItem modeItem = subMenu.findItem(modeId);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The ListView state is saved in onSaveInstanceState, read in onRestoreInstanceState, applied
	 * in onResume and then cleared.
	 */
	private Parcelable listState;

	/**
	 * Only for expandable playlists: an EXPANDED status starts a new expansion, and a SAVED one
	 * reloads the file with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (this.playlistIsExpandable) {
			LaunchManager.onRestart();
			PlaylistStatus playlistManagerStatus = Audio73260_PlaylistManager
				.readStatus(this);
			if (playlistManagerStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (playlistManagerStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		listState = state.getParcelable("listState");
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

	/**
	 * Set while a configuration change recreates the activity; cleared in onPause.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll offset is captured only while the info dialog is showing; every other
	 * track-info field is always saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (pendingTrackItem != null)
			state.putParcelable("GettingTrackInfo", pendingTrackItem);

		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

		state.putString("StatusText", statusText);
	}

	/**
	 * serviceBound and bindingPending together keep onStart from binding twice and tell onStop to
	 * unbind.
	 */
	boolean serviceBound = false;
	private boolean bindingPending = false;
	private boolean retainingConfig;
	/**
	 * If the refresh menu item does not exist yet, progressPending records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Also clears any deferred request, so a spinner asked for earlier is not shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looked up again by updateSeekBar and resetSeekBar, and set to null in onStop.
	 */
	SeekBar seekBar;

	/**
	 * Stops the pause blink and makes sure the time label ends up visible.
	 */
	void stopTimeBlink() {
		// Acts only after setCurrentTime has found the time view.
		if (progressTimer != null && this.timeCurrent != null) {
			progressTimer.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/** Scrolls the list, if needed, so that the current track shows. */
	void setListSelection() {
		if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()))
			getListView().smoothScrollToPosition(playlist.getCurrentIndex());
	}

	/**
	 * Clearing the reference makes the cache features fall back to starting the service with
	 * intents.
	 */
	void onCacheServiceDisconnected() {
		audioCacheService = null;
	}

	/** The lookup is over: forget it and its item, so that nothing is restored after rotation. */
	void resetTrackInfoTask() {
		infoTask = null;
		pendingTrackItem = null;
	}

	/** The track info fields are read by onPrepareDialog(2); nothing else shows them. */
	void populateTrackInfo() {
	}

	/** The track info has no views outside its dialog to refresh. */
	void updateTrackInfoViews() {
	}

	TextView timeCurrent;

	/**
	 * Finds the elapsed-time view lazily; stopTimeBlink acts only after this has found it.
	 */
	void setCurrentTime(String currentTime) {
		if (timeCurrent == null)
			timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(currentTime);
 	}

	private TextView timeTotal;

	private void setTotalTime(String totalTime) {
		if (timeTotal == null)
			timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setText(totalTime);
	}

	/**
	 * Zeroes the progress and the elapsed time; the total time is left as it was.
	 */
	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again, then enables it only while the service plays this list.
	 * For a prepared track the max becomes the duration, and a position or duration of -1 shows
	 * 0:00. progressRunnable is scheduled 1000 ms ahead only while playing. The seek listener is
	 * attached again on each call. Example: a duration of 180000 gives max 180000, and position
	 * 61000 is formatted as the elapsed time.
	 */
	final void updateSeekBar () {
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null &&
			  isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					seekBar.setMax
						(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormat.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int length = audioService.getDuration();
					if (length != -1)
						setTotalTime(TimeFormat.format(length));
					else
						setTotalTime("0:00");
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new LegacySeekListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Starts the blink shown while playback is paused.
	 */
	void startTimeBlink() {
		if (progressTimer != null)
			progressTimer.start();
	}

	/**
	 * Binds AudioService and the cache service, and registers the three receivers. Each receiver
	 * is registered only while its field is null, and onStop sets the field back to null, so
	 * repeated starts never register twice. The seek bar is refreshed last.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LaunchManager.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// bindingPending stops a second bind while the first is still connecting. onStop resets it.
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			// The bind intent carries the START action and player type 0, the same type the play
			// button sends.
			Intent intentStart = new Intent("com.teldelor.aghajorje.audio.action.START", null, this, AudioService.class);
			intentStart.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 0);
			bindService(intentStart, serviceConnection, BIND_AUTO_CREATE);
		}

		// The cache service is bound beside it; its connection loads this screen's cache file. The
		// flag is set at once, so that onStop unbinds a bind that is still connecting.
		if (!cacheBound)
			cacheBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio73260$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.aghajorje.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio73260$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio73260$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// If the service has not connected yet, the seek bar stays disabled until a later update.
		updateSeekBar();
	}

	/**
	 * Cancelled and dropped in onStop.
	 */
	private LegacyCacheRefreshTask loadTask;
	CacheStore pendingLoader;
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
	 * the cache task, unbinds both services, unregisters the receivers and drops the cached views,
	 * so the next onStart finds them again. The spinner is hidden last.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistIsExpandable) {
			if (!Audio73260_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// A bind still connecting is released too.
		if (this.serviceBound || this.bindingPending) {
			unbindService(serviceConnection);
			this.serviceBound = false;
			this.bindingPending = false;
		}
		if (cacheBound) {
			unbindService(audioCacheConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LaunchManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
