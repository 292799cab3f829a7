/*
 * Lists a fixed set of audio tracks from the Audio73257 resource arrays, with player buttons, a
 * seek bar, shuffle and repeat indicators, a per-track context menu and track info dialogs.
 * onStart binds AudioService and AudioCacheService and registers three receivers, and onStop
 * undoes all of it, so player feedback arrives only in between, through receivers calling the
 * package-visible methods here. An expandable playlist is loaded or expanded by
 * Audio73257_PlaylistManager and handed back through its static current playlist. Otherwise it is
 * built at once. Shuffle and repeat modes live in shared preferences and are copied onto the
 * playlist and the player.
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
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Audio73257 extends SherlockListActivity implements OnClickListener {
	static boolean firstRun = true;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * The handler is created on the activity's thread, so runnables posted from onPrepareDialog
	 * run there after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Package-visible so that the receivers can move it. updateSeekBar and resetSeekBar look it up
	 * again, and onStop sets it to null.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setCurrentTimeText. showCurrentTime does nothing until that lookup has
	 * happened.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private View trackInfoView;
	private ImageButton playButton, pauseButton;
	/**
	 * Holds the last text given to setTrackTitle, even when no title view was found. It is saved
	 * as StatusText and compared with the no_track string before the title is blanked.
	 */
	String statusText;
	private int rotation = -1;
	int themeId = -1;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	private Toast toast = null;
	/**
	 * Null until the player connection supplies it and again after onDestroy, so every use here
	 * checks it first.
	 */
	AudioService audioService;
	/**
	 * The item whose track info is being fetched. It is saved as GettingTrackInfo so that a
	 * recreated screen restarts the lookup through dialog 3.
	 */
	AudioItem pendingTrack;
	Playlist playlist;
	CacheStore pendingLoader;
	AudioCacheService cacheService;
	/**
	 * These details are shown by the track info dialog, and they are saved and restored with the
	 * instance state so the dialog can be refilled after recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	/**
	 * The dialog's scroll offset, captured in onSaveInstanceState while the dialog shows.
	 */
	int trackInfoScrollY;
	TrackInfoTask trackInfoTask;
	/**
	 * initialLoad is true only when onCreate had no saved state. refreshList uses it for its
	 * one-time auto-play check.
	 */
	boolean cacheBound, initialLoad, showingTrackInfo, blinkVisible = false;
	/**
	 * True while the player connection is up. bindRequested below also covers a bind that has
	 * started but not yet connected.
	 */
	boolean bound = false;
	/**
	 * Added to each list position to get the playlist index, in click handling and in both context
	 * menu methods.
	 */
	private int listOffset;
	/**
	 * The refresh item of the options menu. It is null before the menu exists and when the refresh
	 * action was removed.
	 */
	private MenuItem refreshMenuItem;
	private ServiceConnection playerConnection = new PlayerServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	/**
	 * needRefreshAction keeps the refresh item in the menu. startProgressWhenReady remembers a
	 * progress request made before that item existed. playlistExpandable chooses manager-based
	 * loading over building directly.
	 */
	private boolean bindRequested = false, retainingConfig, needRefreshAction,
			startProgressWhenReady, playlistExpandable;
	private Audio73257$AudioServiceReceiver audioReceiver;
	private Audio73257$SetRingtoneReceiver ringtoneReceiver;
	private Audio73257$PlaylistManagerReceiver playlistReceiver;
	private Parcelable listState;
	
	/**
	 * Runs BlinkRunnable2 to blink the current time while paused. showCurrentTime stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable2(this));
	/**
	 * updateSeekBar posts it on the seek bar one second ahead while the player is playing.
	 */
	Runnable progressUpdater = new ProgressRunnable(this);
	private CacheRefreshTask preloadTask;
	
	/**
	 * All are true here. Each of the first four gates both a context menu entry and its handling,
	 * and shareMenuEnabled gates the share action of the options menu.
	 */
	private boolean ringtoneEnabled = true, notificationEnabled = true,
			alarmEnabled = true, shareEnabled = true, shareMenuEnabled = true;
	
	/**
	 * Builds "title (album, artist, year)", dropping empty parts with their commas, adds the URI
	 * when the item marks it shared, and wraps the text in the listening_to string. For title
	 * "Song", no album, artist "Band" and year "1999", the inner text is "Song (Band, 1999)". With
	 * no title the URI alone is used, and a null track gives empty inner text.
	 */
	private String describeTrack(AudioItem track) {
		StringBuilder sb = new StringBuilder();
		String title = track != null ? track.getTitle() : null;
		if (title != null && title.length() > 0) {
			sb.append(title);
			String album = track.getAlbum(), artist = track.getArtist(), year = track.getYear();
			boolean hasAlbum = album != null && album.length() > 0, hasArtist = artist != null
					&& artist.length() > 0, hasYear = year != null
					&& year.length() > 0;
			if (hasAlbum || hasArtist || hasYear) {
				sb.append(" (");
				if (hasAlbum) {
					sb.append(album);
					if (hasArtist) {
						sb.append(", ").append(artist);
					}
					if (hasYear) {
						sb.append(", ").append(year);
					}
				} else if (hasArtist) {
					sb.append(artist);
					if (hasYear) {
						sb.append(", ").append(year);
					}
				} else if (hasYear) {
					sb.append(year);
				}
				sb.append(")");
			}
			if (track.isUriShared()) {
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(track.getUri());
			}
		} else {
			// title is reused here to hold the URI.
			if ((title = track != null ? track.getUri() : null) != null && title.length() > 0) {
				sb.append(title);
			}
		}
		return getString(R.string.listening_to, sb.toString());
	}
	
	/**
	 * The checks run in order: external storage mounted, playlist present, index valid and item
	 * found, item not a live stream, and for ringtones a phone radio. Each failure shows its own
	 * long toast. Otherwise the item, the playlist's folder and the type go to SetRingtoneService,
	 * whose broadcasts reach Audio73257$SetRingtoneReceiver. type must be one of the three
	 * RingtoneManager types, because ringtoneTypeName throws for others.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this, 
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(type)), 
										Toast.LENGTH_LONG)
										.show();
					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG)
								.show();
					} else {
						Intent setIntent = new Intent(this, 
								SetRingtoneService.class);
						setIntent.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_ITEM", item);
						setIntent.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setIntent.putExtra(
								"com.teldelor.aghajorje.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(setIntent);
					}
				} else {
					Toast.makeText(this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)),
					Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to read this screen's JSON file, passing the greatest age it may
	 * have. The answer reaches the playlist receiver as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or
	 * ERROR, and PLAYLIST_NOT_LOADED leads on to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent playlistIntent = new Intent(
				"com.teldelor.aghajorje.Audio73257.PlaylistManager.action.LOAD",
				null,
				this,
				Audio73257_PlaylistManager.class);
		playlistIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME",
				"Audio73257_playlist.json");
		playlistIntent.putExtra(
				"com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(playlistIntent);
	}

	/**
	 * Creates the adapter on first use and otherwise rebinds it, so the list shows whatever
	 * playlist holds at call time. The scroll comes from the listIndex and listTop preferences
	 * written by saveListPosition. initialLoad is cleared only once both a playlist and the player
	 * exist, so a call made before the player binds leaves the auto-play check for a later call.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_audio73257));
			} else {
				// The adapter set above is a PlaylistAdapter, and this cast relies on that.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0), listTop = settings
						.getInt("listTop", 0);
				// Runs even when nothing was saved. Index 0 with top 0 then puts the first row at
				// the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (initialLoad && playlist != null && audioService != null) {
				boolean isLoadedPlaylist = playlist.matches(
						audioService.getPlaylist());
				// shouldAlwaysAutoPlay always plays the first track. shouldAutoStartWhenIdle plays it only
				// when the service holds a different playlist.
				if (audioService.shouldAlwaysAutoPlay())
					playTrack(0);
				else if (audioService.shouldAutoStartWhenIdle()
						&& !isLoadedPlaylist)
					playTrack(0);
				initialLoad = false;
			}
		}
	}

	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Sets the order on the screen's playlist, reshuffling it for SHUFFLE, and then on the
	 * player's playlist. The player's list is reshuffled only when there is no screen playlist or
	 * hasSameOrder reports a different order, so a list already in the new order is not shuffled
	 * again. The mode name is committed to preferences, where getPlaylistMode reads it back. A
	 * null message, as the options menu passes, skips the toast.
	 */
	private void setShuffleMode(PlayOrder newMode, String message) {
		Playlist loadedPlaylist = null;
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		if (audioService != null) {
			loadedPlaylist = audioService.getPlaylist();
		}
		if (loadedPlaylist != null) {
			loadedPlaylist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE
					&& (playlist == null || !loadedPlaylist
					.hasSameOrder(playlist)))
				loadedPlaylist.shuffle();
		}
		updateShuffleIndicator(newMode);
		SharedPreferences pref = getSharedPreferences(
				"com.teldelor.aghajorje.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			Editor prefEdit = pref.edit();
			if (prefEdit != null) {
				prefEdit.putString("PLAYLIST_MODE", newMode.name());
				prefEdit.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Applies the mode to the player and to the playlist, each when present. It is then stored
	 * under REPEAT_MODE so that getRepeatMode, the indicator and the menu checks agree.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		if (playlist != null)
			playlist.setRepeatMode(newMode);
		updateRepeatIndicator(newMode);
		SharedPreferences pref = getSharedPreferences(
				"com.teldelor.aghajorje.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			Editor prefEdit = pref.edit();
			if (prefEdit != null) {
				prefEdit.putString("REPEAT_MODE", newMode.name());
				prefEdit.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * A single Toast is kept and its text replaced, so rapid taps on the indicators update one
	 * toast instead of queueing one per tap.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only when playing is true and this
	 * screen's playlist is the player's, and play shows in every other case, including while
	 * another playlist plays.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaylistPlaying = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaylistPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaylistPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * False while the cache service is unbound or the URI is empty. Otherwise it checks for a file
	 * at the path the cache service gives for the URI.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Needs the list adapter that refreshList creates, because the item is read from it. The
	 * playlist is handed to the player before the play action starts with the index. If the player
	 * is not yet bound, the same intent binds it and the seek bar is left for a later update. If
	 * it is bound, the seek bar is updated at once.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(
				trackIndex);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent svc = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				svc.putExtra(
						"com.teldelor.aghajorje.extra.TRACK_INDEX", trackIndex);
				startService(svc);
				// Cleared so that updateSeekBar sets the title again from the now-playing text.
				trackTitleView = null;
				if (!bound) {
					bindRequested = true;
					bindService(svc, playerConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Hands a newly loaded playlist to the player, keeping the player's current track and state.
	void swapPlaylist(Playlist newPlaylist) {
		// The playlist receiver assigns the new list to playlist before calling, so there playlist
		// and newPlaylist are the same object.
		if (audioService != null && newPlaylist != null) {
			Playlist loadedPlaylist = audioService.getPlaylist();
			if (loadedPlaylist != null) {
				Playlist.beginMatching();
				// A player list equal to the screen's keeps its index. A list that matches neither
				// the old nor the new playlist makes the method return, and the player keeps it.
				if (!loadedPlaylist.isEqualTo(playlist)) {
					if (!loadedPlaylist.matches(newPlaylist)) {
						return;
					}
					// The player's index is kept while its item is still the one playing.
					// Otherwise the playing item is looked up in the new list, first by item and
					// then by URI, and -1 means it was not found. For example, if the old index 4
					// no longer holds the playing item and the new list has it at 2, the index
					// becomes 2.
					int currentTrackIndex = loadedPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(loadedPlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem trackFromPlayer = audioService.getCurrentItem();
						if (trackFromPlayer != null) {
							currentTrackIndex = newPlaylist.indexOf(trackFromPlayer);
							if (currentTrackIndex == -1)
								currentTrackIndex = newPlaylist.indexOfUri(trackFromPlayer.getUri());
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index outside the new list, including -1, leaves the new list's own index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex))
						newPlaylist.setCurrentIndex(currentTrackIndex);
				}
				// The new list takes on the player's current state, such as playing or paused.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// Also reached when the player had no playlist, which then receives this one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Only the three RingtoneManager types have names here. Any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/** Scrolls the list, if needed, so that the current track shows. */
	void setListSelection() {
		if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()))
			getListView().smoothScrollToPosition(playlist.getCurrentIndex());
	}

	void onCacheServiceDisconnected() {
		cacheService = null;
	}

	/** The lookup is over: forget it and its item, so that nothing is restored after rotation. */
	void resetTrackInfoTask() {
		trackInfoTask = null;
		pendingTrack = null;
	}

	/** The track info fields are read by onPrepareDialog(2); nothing else shows them. */
	void populateTrackInfo() {
	}

	/** The track info has no views outside its dialog to refresh. */
	void updateTrackInfoViews() {
	}

	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	final void setTrackTitle(String newTitle) {
		// statusText is set before the view lookup, so it records the title even when the controls
		// are not inflated.
		statusText = newTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}
	
	/**
	 * Publishes an empty playlist with this screen's id and saved modes as the manager's current
	 * playlist. It then asks the manager to fill it from the four track arrays and save it to the
	 * JSON file. The result arrives as PLAYLIST_EXPANDED, or as ERROR with status ERROR_EXPANDING,
	 * and both hide the progress shown here. A null build shows a toast and refreshes the list
	 * from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.teldelor.aghajorje.Audio73257.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio73257_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId("Audio73257/playlist_499738_503402_73257")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio73257_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra(
					"com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio73257_track_files);
			expandIntent.putExtra(
					"com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio73257_track_titles);
			expandIntent.putExtra(
					"com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio73257_track_descriptions);
			expandIntent.putExtra(
					"com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio73257_track_types);
			expandIntent.putExtra(
					"com.teldelor.aghajorje.PlaylistManager.extra.FILENAME",
					"Audio73257_playlist.json");
			expandIntent.putExtra(
					"com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			refreshList(lv);
		}
	}

	/**
	 * The stored name wins, with OFF when nothing is stored, and Enum.valueOf throws if the stored
	 * text names no RepeatMode. The playlist, player and OFF fallbacks are reached only when
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences pref = getSharedPreferences(
				"com.teldelor.aghajorje.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			result = RepeatMode.valueOf(pref.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null)
				result = playlist.getRepeatMode();
			else if (audioService != null)
				result = audioService.getRepeatMode();
			else
				result = RepeatMode.OFF;
		}
		return result;
	}

	/**
	 * Works like getRepeatMode, with SEQUENTIAL as the stored default and the last fallback.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences pref = getSharedPreferences(
				"com.teldelor.aghajorje.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			result = PlayOrder.valueOf(pref.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null)
				result = playlist.getPlayOrder();
			else if (audioService != null)
				result = audioService.getPlayOrder();
			else
				result = PlayOrder.SEQUENTIAL;
		}
		return result;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which is negative when that row
	 * is partly scrolled off. refreshList restores both with setSelectionFromTop. The playlist's
	 * state and current index are stored as well when a playlist exists.
	 */
	private void saveListPosition() {
		int lastIndex = getListView().getFirstVisiblePosition(), listTop = 0;
		View childView = getListView().getChildAt(0);
		if (childView != null)
			listTop = childView.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			Editor prefEdit = pref.edit();
			if (prefEdit != null) {
				prefEdit.putInt("listIndex", lastIndex);
				prefEdit.putInt("listTop", listTop);
				if (playlist != null) {
					prefEdit.putString("playerState", playlist.getPlaybackState().name());
					prefEdit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefEdit.commit();
			}
		}
	}

	/**
	 * False when either side is missing. Otherwise Playlist.matches decides whether the player's
	 * list is this screen's.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	// True unless the device reports that it has no phone radio.
	private boolean isPhone() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null
				|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Uses the now-playing text of a prepared player, skipping the no_track placeholder, and
	 * appends the item's URI when it is shared. Without a prepared player it describes the
	 * playlist's current item. When nothing was gathered, it shares the screen's title in the
	 * listening_to string.
	 */
	private Intent createShareIntent() {
		StringBuilder sb = new StringBuilder();
		if (audioService != null && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				sb.append(getString(R.string.listening_to, trackTitle));
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(item.getUri());
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				sb.append(describeTrack(playlist.getCurrentItem()));
			}
		}
		if (sb.length() == 0) {
			sb.append(
					getString(
							R.string.listening_to, 
							ActionBarHelper.getTitle(this, themeId)));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		return sendIntent;
	}

	/**
	 * The refresh item exists only after onCreateOptionsMenu, so an earlier request is remembered
	 * and started from there.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * The flag is cleared too, so a menu built later does not start the indicator again.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up on every call, since onStop clears it, and enables it only for this
	 * screen's playlist. Before the player is prepared only the progress is reset. A position or
	 * duration of -1 shows "0:00". A null trackTitleView, which playTrack and onStop arrange,
	 * makes the title reload from the player's now-playing text. progressUpdater is posted only
	 * while playing.
	 */
	final void updateSeekBar() {
		int duration = -1, currentPos = -1;
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					currentPos = audioService.getPosition();
					if (currentPos != -1) {
						seekBar.setProgress(currentPos);
						setCurrentTimeText(TimeFormat.format(currentPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1)
						setTotalTimeText(TimeFormat.format(duration));
					else
						setTotalTimeText("0:00");
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the old one on each call, and it gets the activity so it
				// can reach the player.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager receives the playlist through its static current playlist, set before the
	 * service starts, because the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.teldelor.aghajorje.Audio73257.PlaylistManager.action.SAVE",
				null, this, Audio73257_PlaylistManager.class);
		playlistIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME",
				"Audio73257_playlist.json");
		Audio73257_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Blinking may have left the time hidden, so it is made visible again once the timer stops.
	 */
	void showCurrentTime() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void blinkCurrentTime() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LaunchManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the player and starts at its current index, or at 0 without a
	 * playlist. Previous and next go to the player when it holds this playlist. Otherwise they
	 * only move the screen's current index and redraw the rows. The shuffle box toggles between
	 * the two orders, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(PlaylistAdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(
							PlayOrder.SHUFFLE,
							getString(
									R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(
							PlayOrder.SEQUENTIAL,
							getString(
									R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(
									R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(
									R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(
									R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list position stored by onCreateContextMenu, and the group id selects the
	 * action. listOffset turns the position into a playlist index, and an id of -1 goes to the
	 * superclass. Every handled group returns true, even when its enabled flag blocked the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int positionInList = item.getItemId();
		if (positionInList != -1) {
			positionInList += listOffset;
			switch (item.getGroupId()) {
			case 1: // Ringtone selected from context menu
				if (ringtoneEnabled)
					setAsSound(positionInList, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // Notification sound selected from context menu
				if (notificationEnabled)
					setAsSound(positionInList,
							RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // Alarm sound selected from context menu
				if (alarmEnabled)
					setAsSound(positionInList, RingtoneManager.TYPE_ALARM);
				break;
			case 4: // Share selected from context menu
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(positionInList);
						if (item2 != null) {
							String shareText = describeTrack(item2);
							if (shareText.length() == 0) {
								shareText = getString(
										R.string.listening_to, 
										ActionBarHelper.getTitle(this, this.themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(
									this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null)
						startActivity(sendIntent);
				}
				break;
			case 14: // Play selected from context menu
				playTrack(positionInList);
				break;
			case 15:
				playTrack(positionInList);
				break;
			case 16: // Pause selected from context menu
				// Pause and stop act only when the row is the current track of the playlist the
				// player holds. For any other row the selection does nothing.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(positionInList)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent svc = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(svc);
				}
				break;
			case 17: // Stop selected from context menu
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(positionInList)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent svc = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(svc);
				}
				break;
			case 18: // Mark Played selected from context menu
				// For the current track of the player's playlist, the player seeks to 0 and the
				// cache value for its URI is set to 0. Other rows only get the cache value, which
				// needs the cache service bound. The rows are redrawn only when one of these was
				// done.
				if (audioService != null && playlist != null) {
					boolean actionHandled = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(positionInList)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemValue(playlist.getItemUri(positionInList), 0);
						}
						actionHandled = true;
					} else if (cacheService != null) {
						cacheService.setItemValue(playlist.getItemUri(positionInList), 0);
						actionHandled = true;
					}
					if (actionHandled) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 12: // Download selected from context menu
				// Needs a cacheable item that is not a live stream. The bound cache service is
				// called directly, and otherwise AudioCacheService is started with the URI. The
				// third argument and the AUTOPLAY extra are false here and true for group 11.
				if (playlist != null) {
					AudioItem track = playlist.getItem(positionInList);
					if (track != null && track.isCacheable()
							&& !track.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(track.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent(
									"com.teldelor.aghajorje.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra(
									"com.teldelor.aghajorje.extra.FROM_URI",
									track.getUri());
							cacheIntent
									.putExtra(
											"com.teldelor.aghajorje.extra.AUTOPLAY",
											false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 11: // Download and Play selected from context menu
				if (playlist != null) {
					AudioItem track = playlist.getItem(positionInList);
					if (track != null && track.isCacheable()
							&& !track.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(track.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent(
									"com.teldelor.aghajorje.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra(
									"com.teldelor.aghajorje.extra.FROM_URI",
									track.getUri());
							cacheIntent.putExtra(
									"com.teldelor.aghajorje.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the cache service bound. While it is unbound the selection does
				// nothing.
				if (playlist != null && cacheService != null) {
					AudioItem track = playlist.getItem(positionInList);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 19: // Delete selected from context menu
				// Deletion goes to the bound cache service, or else to AudioCacheService as a
				// DELETE intent carrying the URI.
				if (playlist != null) {
					AudioItem track = playlist.getItem(positionInList);
					if (track != null) {
						if (cacheService != null) {
							cacheService.deleteItem(track.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.teldelor.aghajorje.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra(
									"com.teldelor.aghajorje.extra.FROM_URI",
									track.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			case 6: // Track Info selected from context menu
				if (playlist != null) {
					AudioItem track = playlist.getItem(positionInList);
					if (track != null) {
						track.getType().isLiveStream();
						// The track is stored before dialog 3 shows, because onPrepareDialog for
						// that dialog reads it to start the lookup.
						pendingTrack = track;
						showDialog(3);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the layout and controls, wires the buttons, applies the theme and background,
		// restores saved state and then chooses the playlist source. That choice comes last
		// because it reads showingTrackInfo, which the restore sets.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView trackTitleView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// If the color cannot be parsed, the text keeps the layout's color.
					try {
						trackTitleView.setTextColor(ColorUtil.parseColor(
								"#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null)
			view.setOnClickListener(this);
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null)
			view.setOnClickListener(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeIndex(this);
		}

		boolean wasShowingTrackInfo = false;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false,
					themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio73257_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		// ARGB with alpha 0x7f, that is 127 of 255, so the frosting is about half opaque.
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7f333333);
		// A saved pendingTrack or an open track info dialog counts as showing track info, and that
		// shortens the playlist age limit below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			wasShowingTrackInfo = pendingTrack != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		initialLoad = savedInstanceState == null;
		// While the manager is still busy, no new request is sent, and its result reaches the
		// receiver registered in onStart. Expandability is computed here only on a fresh start,
		// since otherwise it was restored above.
		if (Audio73257_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio73257_track_types, 
						R.array.Audio73257_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio73257_PlaylistManager.isExpanding(this))
				showProgressIndicator();
		} else {
			playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Audio73257_track_types, 
					R.array.Audio73257_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 milliseconds, one day. 0 is passed when track
				// info was showing or being fetched.
				loadPlaylist(!showingTrackInfo && !wasShowingTrackInfo ? 24 * 60 * 60 * 1000
						: 0);
			} else {
				// A playlist that is not expandable is built at once from the four arrays with the
				// saved modes, and then shown.
				playlist = new PlaylistBuilder(this)
						.setId("Audio73257/playlist_499738_503402_73257")
						.addTracks(this, R.array.Audio73257_track_files,
								R.array.Audio73257_track_titles,
								R.array.Audio73257_track_descriptions,
								R.array.Audio73257_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();
				refreshList(listView);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LaunchManager.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ScreenTracker.track(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu, 
			View view,
			ContextMenuInfo menuInfo) {
		// The item id is the row's list position, not the playlist index, so onContextItemSelected
		// adds listOffset again. The groups are 6 for track info, 1 ringtone, 2 notification, 3
		// alarm and 4 share. Track info is offered only when the item is not null.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		int listIndex = info.position + listOffset;
		// No entries are added for an invalid index. The ringtone entry also requires isPhone,
		// matching the check in setAsSound.
		if (playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem track = playlist.getItem(listIndex);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				int groupId = 6;
				menu.add(groupId, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhone()) {
				int groupId = 1;
				menu.add(groupId, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				int groupId = 2;
				menu.add(groupId, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				int groupId = 3;
				menu.add(groupId, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				int groupId = 4;
				menu.add(
						groupId, 
						info.position, 
						0, 
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the about dialog. Dialog 2 shows track info, and its inflated view is kept
		// in trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is an
		// indeterminate progress dialog shown while the info is fetched.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2: // Track Info
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener(
							new DialogCancelListener(this))
					.create();
			break;
		case 3: // Getting Track Info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider gets an intent built now, so its text reflects the track playing when
		// the menu was created. The refresh item stays only when needRefreshAction is set, and an
		// earlier progress request starts here.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LaunchManager.onDestroy(this);
		super.onDestroy();
		// A running lookup is cancelled, and the references to the player, the pending item and
		// the background images are dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		int playlistPosition = position + listOffset;
		// A negative playlist position is ignored.
		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}
		super.onListItemClick(lv, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent svc = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(svc);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the playlist is expanded, so that refreshList
			// can return to it.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(
					PlayOrder.SHUFFLE,
					null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(
					PlayOrder.SEQUENTIAL,
					null);
			break;
		case R.id.repeat_mode_off:
			// The repeat entries count as handled only when a playlist exists.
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
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LaunchManager.onPause(this);
		super.onPause();
		// The list position is saved on every pause, so the preferences hold it whether the screen
		// is stopped or destroyed.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For dialog 2, each section's heading, rule and text show only when its field is
		// non-empty, and the scroll restore is posted so it runs after layout. For dialog 3 the
		// item decides the lookup: stream metadata for live streams, an AssetFileDescriptor for
		// assets, and loading by URI otherwise. trackInfoTask keeps the task so that onDestroy can
		// cancel it.
		super.onPrepareDialog(id, dialog);
		if (id == 2) { // Track Info
			// The fields are filled only while showingTrackInfo is set and the dialog's view has
			// been inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(
						R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(
								getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(
						R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable2(
									this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) { // Getting Track Info
			if (pendingTrack != null) {
				AudioItem item = pendingTrack;
				if (item.getType().isLiveStream()) {
					pendingTrack = item;
					PlayerShoutcastMetadataCallback callback = new PlayerShoutcastMetadataCallback(
							this,
							pendingTrack);
					GetShoutcastMetadataTask loadTask = new GetShoutcastMetadataTask(callback);
					trackInfoTask = loadTask;
					loadTask.execute(item.getUri());
				} else {
					pendingTrack = item;
					TrackInfoCallback callback = new TrackInfoCallback(
							this, pendingTrack);
					if (item.isAsset()) {
						MetadataTask assetTask = new MetadataTask(callback);
						trackInfoTask = assetTask;
						try {
							String fileName = item.getUri();
							// A lookup restored after a turn may run before the playlist loads: with no
							// folder the asset is not found and the item's own details are shown.
							String folderName = playlist != null ? playlist.getFolder() : null;
							// For example, folder "audio" and file "a.mp3" give the asset path
							// "audio/a.mp3".
							if (folderName != null
									&& !"".equals(folderName))
								fileName = folderName + "/" + fileName;
							AssetFileDescriptor trackAsset = getAssets()
									.openFd(fileName);
							assetTask.execute(trackAsset);
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the lookup state is cleared and
							// TrackInfoRunnable is posted with the item.
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						LoadTrackTask loadTask = new LoadTrackTask(callback);
						trackInfoTask = loadTask;
						loadTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu entries that match the saved shuffle and repeat
		// modes are checked.
		int checkedItemId = 0;
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu subMenu = shuffleMode.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getPlaylistMode();
				checkedItemId = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem subItem = subMenu.findItem(checkedItemId);
				if (subItem != null)
					subItem.setChecked(true);
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu subMenu = repeatMode.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					checkedItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedItemId = R.id.repeat_mode_all;
					break;
				default:
					checkedItemId = R.id.repeat_mode_off;
				}
				MenuItem subItem = subMenu.findItem(checkedItemId);
				if (subItem != null)
					subItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded. An EXPANDED status expands again from the
		// arrays, and a SAVED status loads the JSON file with a one-day limit. Any other status
		// changes nothing.
		if (playlistExpandable) {
			LaunchManager.onRestart();
			PlaylistStatus status = Audio73257_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list state read in onRestoreInstanceState is applied here and then dropped, so it is
		// used only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LaunchManager.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrack != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the dialog shows. Otherwise the last
		// stored value is saved again.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LaunchManager.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);
		playbackMode = PodcastPreferences.getPlaybackMode(this);
		// The player bind is skipped while a bind is pending or done.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent svc = new Intent(
					"com.teldelor.aghajorje.audio.action.START",
					null, 
					this, 
					AudioService.class);
			svc.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 
					0);
			bindService(svc, playerConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound beside it; its connection loads this screen's cache file. The
		// flag is set at once, so that onStop unbinds a bind that is still connecting.
		if (!cacheBound)
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		// Each receiver is registered only while its field is null, and onStop sets the field back
		// to null.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.teldelor.aghajorje.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.aghajorje.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio73257$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.aghajorje.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio73257$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio73257$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		// Runs last so that the controls reflect a player that is already bound.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when it is expandable and the manager is not already saving
		// or expanding.
		if (playlistExpandable &&
				!Audio73257_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (preloadTask != null) {
			preloadTask.cancel(true);
			preloadTask = null;
		}
		// Unbinding, also of a bind still connecting, clears both flags so the next onStart binds
		// again.
		if (bound || bindRequested) {
			unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}		
		if (audioReceiver != null)
		{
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
		// Both are cleared so the next start looks them up again, and so updateSeekBar reloads the
		// title.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		LaunchManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
