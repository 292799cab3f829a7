/*
 * Shows a fixed set of tracks, defined by resource arrays, as a list and plays them through a
 * bound AudioService, with an AudioCacheService bound beside it for downloads. When the arrays
 * hold expandable entries, the playlist is not built here: Audio73261_PlaylistManager is asked to
 * load a saved copy or to expand the arrays, and it answers by broadcast to
 * Audio73261$PlaylistManagerReceiver; otherwise onCreate builds the playlist directly. onStart
 * binds both services and registers three receivers, and onStop reverses all of it and saves the
 * playlist. Playback changes come back as broadcasts to Audio73261$AudioServiceReceiver, which
 * calls the package-visible update methods below. Shuffle and repeat choices live in shared
 * preferences and are mirrored to both the screen's and the service's playlist.
 */
package com.teldelor.aghajorje;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class Audio73261 extends SherlockListActivity implements View.OnClickListener {
	
	static final private String THEME_NAME = "classic";
    private static ThemeHelper themeHelper = new ThemeHelper();
    static boolean firstLaunch = true;
	
	/**
	 * One file name for load, expand and save requests, so all three work on the same stored
	 * playlist.
	 */
	private static final String ABS_PLAYLIST_NAME = "Audio73261_playlist.json";
	/**
	 * 86,400,000 ms, one day: the age limit sent with load requests; onCreate sends 0 instead
	 * while a track info lookup or dialog is being restored.
	 */
	private static final long MAX_PLAYLIST_AGE_MILLIS = 1000 * 60 * 60 * 24;
	/**
	 * Preference file holding PLAYLIST_MODE and REPEAT_MODE as enum names; the list scroll
	 * position goes to getPreferences instead, a separate per-activity file.
	 */
	private static final String PREFS_NAME = "com.teldelor.aghajorje.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	/**
	 * TRACK_INFO_DIALOG resolves to 2 and PROGRESS_DIALOG to 3. The track info helpers show and
	 * remove these dialogs by the literals 2 and 3, so these values must stay as they are.
	 */
	private static final int TRACK_INFO_DIALOG = ABOUT_DIALOG + 2;
	private static final int PROGRESS_DIALOG = TRACK_INFO_DIALOG + 1;
	private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * Posts the track info failure runnables from onPrepareDialog, so they run after the current
     * preparation returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Reused by showToast, so quick successive mode changes replace the shown text instead of
     * queueing new toasts.
     */
    private Toast toast = null;
	private ImageView backgroundImage;
	TextView currentTimeView;
	/**
	 * The screen's own playlist; it may differ from the service's, and isPlaybackActive compares
	 * the two.
	 */
	Playlist playlist;
	CacheStore playlistTask;
	private CacheRefreshTask2 expandTask;
	private ImageButton playButton, pauseButton;
	AudioService audioService;
	/**
	 * True when the track arrays need expanding. It decides between a manager load and a direct
	 * build, and whether onStop saves and onRestart reloads. It is kept across rotation.
	 */
	private boolean playlistExpandable;
	private Audio73261$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Holds the result of bindService, so onStop only unbinds a bind that was accepted.
	 */
	boolean cacheBound;
	/**
	 * Null until the cache connection supplies it and again after onCacheDisconnected; callers
	 * check it, and several start AudioCacheService by intent instead.
	 */
	AudioCacheService audioCacheService;
	private Audio73261$PlaylistManagerReceiver playlistReceiver;
	private Audio73261$SetRingtoneReceiver ringtoneReceiver;
	private ServiceConnection serviceConnection;
	/**
	 * serviceConnected marks a live binding and serviceBinding a bindService call still waiting;
	 * together they stop onStart and playTrack from binding twice and let onStop release either.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * Context menu switches; each is true within this class, so every entry is offered.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
    private int displayRotationValue = -1;
	/**
	 * -1 until onCreate first asks ActionBarHelper; later onCreate calls on the same instance keep
	 * the value.
	 */
	int themeIndex = -1;
	/**
	 * Null until onCreateOptionsMenu runs, and whenever the refresh entry is removed;
	 * showRefreshProgress then defers through startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared in the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Track info state; all of it is written to the saved state bundle, so an open dialog or a
	 * running lookup is restored after rotation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	/**
	 * Added to list positions to get playlist indices; it stays 0 within this class.
	 */
	private int listOffset;
	/**
	 * Set when showRefreshProgress runs before the menu exists; onCreateOptionsMenu then starts
	 * the spinner.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh entry.
	 */
	private boolean needRefreshAction;
	boolean blinkVisible = false;
	private ServiceConnection cacheServiceConnection;
	private TextView totalTimeView;
	/**
	 * True only for a launch without saved state; updateList uses it once to decide on auto-play.
	 */
	boolean initialLoad;
	private TextView trackTitleView;	
	/**
	 * Last text given to setTrackTitle; kept for the saved state and compared with the no-track
	 * string by the receivers.
	 */
	String statusText;
	/**
	 * progressTimer drives the elapsed-time blink; seekUpdater is posted by updateSeekBar one
	 * second ahead while a track plays.
	 */
	ProgressTimer progressTimer;
	Runnable seekUpdater;
	SeekBar seekBar;
	/**
	 * Carries the list's saved scroll state from onRestoreInstanceState to onResume.
	 */
	private Parcelable listState;
    
    /**
     * The connections and runnables take this, so they are made per instance; the same
     * ServiceConnection objects must be passed to both bindService and unbindService.
     */
    public Audio73261() {
        super();
        serviceConnection = new PlaybackServiceConnection(this);
        cacheServiceConnection = new CacheServiceConnection4(this);
        progressTimer = new ProgressTimer(new BlinkRunnable3(this));
        seekUpdater = new ProgressUpdateRunnable2(this);
    }
    
    /**
     * Builds the share text for an item inside R.string.listening_to. With a title, any artist,
     * album and year go in brackets: title Song, artist Ann and year 1999 give Song (Ann, 1999),
     * and a shared URI is then appended after a space. Without a title the URI alone is used, and
     * without either the argument is empty. A null item also gives the empty argument.
     */
    private String describeItem(AudioItem audioItem) {
        String title;
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title == null || title.length() <= 0) {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            }
            else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String str2 = title + " (";
                    if (hasArtist) {
                        str2 += artist;
                        if (hasAlbum) {
                            str2 += ", " + album;
                        }
                        if (hasYear) {
                            str2 += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        str2 += album;
                        if (hasYear) {
                            str2 += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        str2 += year;
                    }
                    title = str2 + ")";
                }
                if (audioItem.isUriShared()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.getUri();
                }
            }
        } else {
            title = "";
        }
        return getString(R.string.listening_to, title);
    }
    
    private void setRingtone(int selectedItem, int type) {
        // Environment.getExternalStorageState returns mounted when storage is usable; any other
        // state stops here with a toast.
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An index out of range leaves audioItem null and ends in the could-not-get-item
                // toast.
                if (playlist.isValidIndex(selectedItem)) {
                    audioItem = playlist.getItem(selectedItem);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The work is done by SetRingtoneService; its result broadcasts go to
                        // Audio73261$SetRingtoneReceiver.
                        Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtone.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtone.putExtra("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtone);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the manager to read the stored playlist file if it is not older than maxAge; it answers
     * with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        startService(new Intent("com.teldelor.aghajorje.Audio73261.PlaylistManager.action.LOAD", null, this, Audio73261_PlaylistManager.class).putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", ABS_PLAYLIST_NAME).putExtra("com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge));
    }
    
    /**
     * The first call creates the adapter; later ones only hand it the current playlist. A null
     * list view skips everything, including the auto-play check.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio73261));
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                // Restores the scroll saved by savePlaybackPosition: index 5 with top -20 puts row
                // 5 twenty pixels above the list's top edge. The defaults of 0 show the first row.
                int index = sharedPreferences.getInt("listIndex", 0);
                int top = sharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs once per fresh launch. initialLoad is true only when onCreate had no
            // saved state, and it is cleared here.
            if (initialLoad && playlist != null && audioService != null) {
                // Starts track 0 when the service always auto-plays, or when it auto-starts while
                // idle and is not already on this playlist; && binds tighter than ||.
                boolean playlistMatches = playlist.matches(audioService.getPlaylist());
                if (audioService.shouldAlwaysAutoPlay() || audioService.shouldAutoStartWhenIdle() && !playlistMatches) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }
    
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Any order other than SHUFFLE shows the shuffle-off icon.
            switch (playOrder) {
            default:
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            }
        }
    }
    
    /**
     * Applies the order to the screen's playlist and to the service's, saves it, and shows the
     * optional toast. The screen's playlist is reshuffled at once.
     */
    private void setPlaylistMode(PlayOrder playOrder, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist curPlaylist = null;
        if (audioService != null) {
            curPlaylist = audioService.getPlaylist();
        }
        if (curPlaylist != null) {
            curPlaylist.setPlayOrder(playOrder);
            // The service's playlist is shuffled only when there is no screen playlist or its
            // order differs from the screen playlist's order.
            if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !curPlaylist.hasSameOrder(playlist) : true)) {
                curPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences appPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor settingsEditor = appPrefs.edit();
            if (settingsEditor != null) {
                // Stored by name; getPlaylistMode turns it back into an enum with valueOf.
                settingsEditor.putString(PLAYLIST_MODE, playOrder.name());
                settingsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
            default:
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            }
        }
    }
    
    /**
     * The service takes the mode directly rather than through its playlist, and the screen's
     * playlist is updated too; a null service or playlist is skipped.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences appPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor settingsEditor = appPrefs.edit();
            if (settingsEditor != null) {
                settingsEditor.putString(REPEAT_MODE, repeatMode.name());
                settingsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    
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
     * Shows exactly one of play and pause: pause only when playing is true and the screen's
     * playlist is the one the service plays. The buttons are looked up lazily and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playlistPlaying = playing && isPlaybackActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playlistPlaying){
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
            if (playlistPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Expects the list adapter to be set, as updateList does. The service is started as well as
     * bound, so playback goes on after onStop unbinds.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (audioItem != null)
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar fetch the
                // now-playing text again.
                trackTitleView = null;
                // Without a live binding, a bind is started and serviceBinding set so onStart does
                // not bind again; with one, the seek bar is refreshed at once.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
                else
                    updateSeekBar();
            }
    }

    // Hands the given playlist to the service, keeping the service's current track selected in it.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.beginMatching();
                // When the service already holds a playlist equal to the screen's, its index is
                // left alone. Otherwise only a matching playlist may replace it, and any other
                // returns without touching the service.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played. If
                    // not, the playing item is searched for in the new playlist, first as an item
                    // and then by URI; a result of -1 leaves the new playlist's current index
                    // unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied whether or not the index moved.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            // With no service playlist at all, the new one is handed over without any matching.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }
    
    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }
    
    /**
     * Only the three RingtoneManager types have names; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String result = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
            case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
            case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
            default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }
    
    /** Scrolls the list, if needed, so that the current track shows. */
    void restoreDisplayState() {
        if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()))
            getListView().smoothScrollToPosition(playlist.getCurrentIndex());
    }

    /**
     * Called when the cache service goes away; every cache use then takes its fallback path.
     */
    void onCacheDisconnected() {
        audioCacheService = null;
    }

    /** The lookup is over: forget it and its item, so that nothing is restored after rotation. */
    void resetInfoState() {
        trackInfoTask = null;
        trackInfoItem = null;
    }

    /** The track info fields are read by onPrepareDialog(2); nothing else shows them. */
    void applyInfoFields() {
    }

    /** The track info has no views outside its dialog to refresh. */
    void setInfoVisible() {
    }

    void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }
    
    /**
     * The text is stored even when the view is missing, so it still reaches the saved state. The
     * view stays cached until onStop or playTrack clears it.
     */
    final void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(statusText);
    }
    
    /**
     * Puts a new playlist, built with the stored modes but without addTracks, into the manager's
     * static slot, then sends the track resource array ids and ABS_PLAYLIST_NAME with the request,
     * asking for a save afterwards. The reply is PLAYLIST_EXPANDED or an ERROR broadcast, and the
     * refresh spinner runs until then.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.teldelor.aghajorje.Audio73261.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio73261_PlaylistManager.class);
        String callerName = getClass().getName();
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio73261/playlist_499738_503402_73261").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(callerName).build();
        if (newPlaylist != null) {
            Audio73261_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID", R.array.Audio73261_track_files);
            intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio73261_track_titles);
            intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio73261_track_descriptions);
            intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio73261_track_types);
            intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", ABS_PLAYLIST_NAME);
            boolean saveAfterExpanding = true;
            intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING", saveAfterExpanding);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder gives null, the screen keeps its current playlist and only redraws
            // it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
    
    /**
     * Reads the stored name, defaulting to OFF. Enum.valueOf never returns null, so the fallbacks
     * below run only when getSharedPreferences returns null; a stored name that is not a
     * RepeatMode throws.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences appPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (appPrefs != null) {
            repeatMode = RepeatMode.valueOf(appPrefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Same rule as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences appPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (appPrefs != null) {
            playlistMode = PlayOrder.valueOf(appPrefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    
    /**
     * Saves the first visible row and its top offset to the per-activity preferences that
     * updateList reads: row 3 scrolled 15 pixels off the top saves 3 and -15. The playback state
     * and current track are stored beside them when there is a playlist.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View listItemView = getListView().getChildAt(0);
        if (listItemView != null) {
            listTop = listItemView.getTop();
        }
        SharedPreferences appPrefs = getPreferences(MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor settingsEditor = appPrefs.edit();
            if (settingsEditor != null) {
                settingsEditor.putInt("listIndex", listIndex);
                settingsEditor.putInt("listTop", listTop);
                if (playlist != null) {
                    settingsEditor.putString("playerState", playlist.getPlaybackState().name());
                    settingsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                settingsEditor.commit();
            }
        }
    }
    
    /**
     * True only with a bound service whose playlist matches the screen's; the service receiver
     * ignores all broadcasts otherwise.
     */
    final boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    // Stops the blinking of the elapsed time and leaves it visible.
    void stopTimeBlink() {
        // Does nothing until setCurrentTime has looked up the time view, so the timer is not
        // stopped before then either.
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE hides
        // ringtone actions.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Share text comes from the first source that gives any: a prepared service's now-playing
     * text, unless it is the no-track string, plus a shared URI; else the screen playlist's
     * current item through describeItem; else the screen title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isPrepared()) {
            String audioTitle = audioService.getNowPlayingText();
            if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, audioTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShared()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }
    
    /**
     * Before the options menu exists there is no item to change, so the request is remembered and
     * onCreateOptionsMenu repeats it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Puts the seek bar and elapsed time back at the start without touching the total time.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * Also drops a deferred request, so a menu created later shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    
    /**
     * The seek bar is looked up on every call because onStop clears the field. It is enabled only
     * while isPlaybackActive holds; for an unprepared track the bar stays at 0 and the times are
     * left as they were.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaybackActive()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The bar's maximum is the duration, and its progress is set from getPosition;
                    // -1 from getPosition or getDuration shows 0:00.
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    // The title is fetched only when the view field is null, that is after
                    // playTrack or onStop cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Only a playing track schedules the next update, one second ahead.
                        seekBar.postDelayed(this.seekUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call; updatePlayPauseButtons then matches
                // the buttons to the service.
                seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * The intent carries only the file name; the playlist itself goes through the manager's static
     * slot, so the slot is set before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.aghajorje.Audio73261.PlaylistManager.action.SAVE", null, this, Audio73261_PlaylistManager.class);
        intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", ABS_PLAYLIST_NAME);
        Audio73261_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * The indicators follow the stored preferences, not the playlist's own fields.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		LaunchManager.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Play hands the screen's playlist to the service and starts it at the current index, or
		// at 0 without a playlist. Prev and next go through the service only while it plays this
		// playlist; otherwise they just move the screen playlist's current index and redraw the
		// list.
		int viewId = 0;
		if (v != null) {
			viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(PlaylistAdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between its two orders; the repeat box below cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
			}
		}
	}

	/**
	 * Menu items carry the list position as item id and the action as group id, as
	 * onCreateContextMenu adds them. An id of -1 and unknown groups go to the superclass; every
	 * handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int selectedItem = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedItem);
						if (audioItem != null) {
							String shareText = describeItem(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// The progress dialog's preparation starts the lookup for trackInfoItem, so the item
			// has to be set before showDialog.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedItem);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			// Groups 11 and 12 download a cacheable item that is not a live stream, with the last
			// argument and the AUTOPLAY extra true and false respectively; a bound cache service
			// is called directly, otherwise the service is started with a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedItem);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
							break;
						}
						Intent intent = new Intent(
								"com.teldelor.aghajorje.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedItem);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
							break;
						}
						Intent intent = new Intent(
								"com.teldelor.aghajorje.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			// Cancelling needs a bound cache service; without one nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(selectedItem);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(selectedItem);
				break;
			case 15:
				playTrack(selectedItem);
				break;
			// Pause and stop apply only to the track that is current in the playlist the service
			// is playing.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Rewinds the track to its start, also in the cache service.
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemValue(playlist.getItemUri(selectedItem), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemValue(playlist.getItemUri(selectedItem), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the item's cached copy, through the bound service or by starting it with a
			// DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedItem);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
							break;
						}
						Intent intent = new Intent(
								"com.teldelor.aghajorje.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", audioItem.getUri());
						startService(intent);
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
	public void onCreate(final Bundle savedInstanceState) {
		// Builds the controls from the stub, wires clicks, applies the theme and restores the
		// track info state, then gets the playlist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);		
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			final View root = stub.inflate();
			if (root == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) root.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(ColorUtil.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}	
		}
		
		// Play and pause are cached in their fields for updatePlayPauseButtons; the other buttons
		// are only wired.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}

		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}

		// Filled only once per instance. The value from getThemeIndex is then passed to
		// applyTheme, updateActionBar and getTitle.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {			
			ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, THEME_NAME));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio73261_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}		
		boolean needTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup in progress and a dialog on screen both count as needing track info.
			needTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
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
		// When the manager is not busy, an expandable playlist is requested from it, with age
		// limit 0 if track info is needed, and a plain one is built and listed here. When it is
		// busy, no new request is sent and the pending reply is left to the receiver.
		if (!Audio73261_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio73261_track_types,
					R.array.Audio73261_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !needTrackInfo ? MAX_PLAYLIST_AGE_MILLIS : 0L);
			} else {
				PlaylistBuilder expander = new PlaylistBuilder(this)
						.setId("Audio73261/playlist_499738_503402_73261").addTracks(
								this, R.array.Audio73261_track_files,
								R.array.Audio73261_track_titles,
								R.array.Audio73261_track_descriptions,
								R.array.Audio73261_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName());
				playlist = expander.build();
				updateList(listView);
			}
		} else {
			// A fresh launch has no saved flags, so they are worked out again.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist
						.isExpandable(this, R.array.Audio73261_track_types,
								R.array.Audio73261_track_files);
			}
			if (Audio73261_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LaunchManager.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ScreenTracker.track(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();			
		}	
	}

	/**
	 * Item ids are adapter positions and group ids pick the action handled in
	 * onContextItemSelected. Positions outside the playlist get no items, and the ringtone entry
	 * also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int selectedItem = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(selectedItem)) {
			AudioItem audioItem = playlist.getItem(selectedItem);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()){
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final DialogInterface.OnClickListener buttonListener;
		final DialogInterface.OnCancelListener cancelListener;
		final Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// Kept in a field so that onPrepareDialog can fill it and onSaveInstanceState can read
			// its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
					null);
			buttonListener = new DialogClickListener2(this);
			cancelListener = new DialogDismissListener2(this);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(
							android.R.string.ok, buttonListener)
					.setOnCancelListener(cancelListener).create();
			break;
		case PROGRESS_DIALOG: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new DialogCancelTaskListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuItem item = null;
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it describes the track at that
		// moment.
		if (shareMenuEnabled) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh entry exists only when needRefreshAction is set; a spinner requested before
		// now is started here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running lookup and drops the service reference and the background drawables.
		LaunchManager.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Adds listOffset to turn the row position into a playlist index.
		int selectedItem = position + listOffset;
		if (selectedItem >= 0) {
			playTrack(selectedItem);
		}
		super.onListItemClick(l, v, position, id);

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Shuffle entries leave consumed false, so ActionBarHelper and then the superclass still
		// see them; repeat entries count as handled only with a playlist.
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(), null, this, audioService.getClass()));
			}
			consumed = true;
			break;
		case R.id.refresh:
			// The list position is saved before the playlist is rebuilt, so updateList can scroll
			// back to it.
			savePlaybackPosition();
			expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			consumed = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			consumed = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			consumed = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		}
		if (!consumed) {
			consumed = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		LaunchManager.onPause(this);
		super.onPause();
		// Saving on every pause keeps the list position current for the next updateList.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		TextView textView = null;
		View heading = null;
		View line = null;
		ScrollView scrollView = null;
		super.onPrepareDialog(id, dialog);
		// TRACK_INFO_DIALOG fills the track info view. PROGRESS_DIALOG starts the background lookup
		// that provides its data.
		if (id == TRACK_INFO_DIALOG) {
			// Each optional section is shown with its heading and divider only when its text is
			// non-empty; the title falls back to a no-title string.
			if (showingTrackInfo && trackInfoView != null) {
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The scroll runnable is posted rather than run now, so it runs later from
						// the view's message queue.
						scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView
									.post(new ScrollToPositionRunnable3(
											this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == PROGRESS_DIALOG) {
			// The task is kept in trackInfoTask so onDestroy can cancel it. Live streams use
			// GetShoutcastMetadataTask, assets are opened as a file descriptor, and other items load by
			// URI.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					trackInfoItem = audioItem;
					MetadataUpdateListener metadataListener = new MetadataUpdateListener(this,
							audioItem);
					final GetShoutcastMetadataTask shoutcastTask = new GetShoutcastMetadataTask(
							metadataListener);
					trackInfoTask = shoutcastTask;
					shoutcastTask.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					TrackInfoListener trackInfoListener = new TrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(
								trackInfoListener);
						trackInfoTask = metadataTask;
						try {
							String fileRef = audioItem.getUri();
							// A lookup restored after a turn may run before the playlist loads: with no
							// folder the asset is not found and the item's own details are shown.
							String folder = playlist != null ? playlist.getFolder() : null;
							// Folder audio and URI a.mp3 give audio/a.mp3; a null or empty folder
							// uses the URI alone.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileRef : fileRef;
							metadataTask.execute(getAssets().openFd(assetPath));
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ResetPlaybackRunnable(this, audioItem));
							}
						}
					} else {
						LoadTrackTask loadTask = new LoadTrackTask(trackInfoListener);
						trackInfoTask = loadTask;
						loadTask.execute(audioItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				// Without an item there is nothing to look up, so the failure runnable is posted.
				uiHandler.post(new TrackInfoFailureRunnable(this));
			}

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entries that match the stored shuffle and repeat modes each time the
		// menu is prepared.
		SubMenu sub = null;
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				item = sub.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				RepeatMode repeatMode = getRepeatMode();
				int modeId;
				switch (repeatMode) {
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;		
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
				default:
					modeId = R.id.repeat_mode_off;
					break;
				}				
				item = sub.findItem(modeId);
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
		// Only expandable playlists are refreshed. A manager status of EXPANDED starts a new
		// expansion, SAVED reloads the file within the one-day limit, and any other status leaves
		// the playlist as it is.
		if (playlistExpandable) {
			LaunchManager.onRestart();
			PlaylistStatus playlistStatus = Audio73261_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(MAX_PLAYLIST_AGE_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume and then cleared, so it is restored once.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		View scrollView = null;
		super.onSaveInstanceState(outState);		
		// The list scroll state saved here comes back through onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is refreshed only while the dialog is shown; otherwise
		// TrackInfoScrollY is not written.
		if (showingTrackInfo && trackInfoView != null) {
			scrollView = (trackInfoView
					.findViewById(R.id.scrollview));
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the playback service with the START action unless a binding exists or is pending,
		// binds the cache service, registers the three receivers and refreshes the seek bar.
		super.onStart();
		LaunchManager.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlaybackMode(this);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.teldelor.aghajorje.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.aghajorje.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound beside it; its connection loads this screen's cache file. The
		// flag is set at once, so that onStop unbinds a bind that is still connecting.
		if (!cacheBound)
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		// Receivers are registered only when their field is null; onStop nulls them after
		// unregistering, so each is registered once per start.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.teldelor.aghajorje.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.teldelor.aghajorje.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.teldelor.aghajorje.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.teldelor.aghajorje.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.teldelor.aghajorje.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio73261$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.teldelor.aghajorje.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio73261$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}		
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.teldelor.aghajorje.Audio73261.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio73261$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Runs right after binding is requested; while the service is not connected the seek bar
		// is just disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skips the save while the manager is already saving or expanding.
		if (playlistExpandable && !Audio73261_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}	
		// A bind still connecting is released too.
		if (serviceConnected || serviceBinding) {
			unbindService(serviceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cleared views are looked up again by the next setTrackTitle and updateSeekBar.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LaunchManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
