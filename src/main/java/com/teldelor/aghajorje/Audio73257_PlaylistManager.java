package com.teldelor.aghajorje;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager is a service that can be used to load, expand, or save a
 * playlist file. In the code below, expanding a playlist refers to taking a
 * playlist and populating its items from resource arrays of filenames,
 * titles, descriptions, and track types.
 */
public class Audio73257_PlaylistManager
        extends IntentService {

    /** Application-wide preferences for PlaylistManager settings and status. */
    private static final String prefsName =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager";
    /** Preference key for saving the playlist manager status. */
    private static final String prefsKeyStatus = "STATUS";

    /**
     * Key for the intent field containing a playlist filename for PlaylistManager
     * to load/save.
     */
    public static final String fieldPlaylistFilename =
            "com.teldelor.aghajorje.PlaylistManager.extra.FILENAME";
    /** Key for the intent field containing the maximum age allowed for a playlist. */
    public static final String fieldPlaylistMaxAgeMillis =
            "com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Key for the intent field containing the playlist ID of a playlist
     * after expansion.
     */
    public static final String fieldPlaylistID =
            "com.teldelor.aghajorje.PlaylistManager.extra.PLAYLIST_ID";
    /** Key for the intent field containing the playlist manager status. */
    public static final String fieldPlaylistStatus =
            "com.teldelor.aghajorje.PlaylistManager.extra.STATUS";
    /** Key for the intent field containing the resource ID of an array of file names. */
    public static final String fieldResIdFilenames =
            "com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID";
    /** Key for the intent field containing the resource ID of an array of item titles. */
    public static final String fieldResIdTitles =
            "com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Key for the intent field containing the resource ID of an array of item
     * descriptions.
     */
    public static final String fieldResIdDescriptions =
            "com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Key for the intent field containing the resource ID of an array of track
     * codes. (see {@link PlaylistExpander#setItems(String[],
     * String[], String[], String[])}).
     */
    public static final String fieldResIdTrackTypes =
            "com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** Key for the intent field containing a flag indicating whether to save the
     * playlist after expanding it. */
    public static final String fieldSavePlaylistAfterExpanding =
            "com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** {@code PlaylistManager} broadcast action for a successfully loaded
     * playlist. */
    public static final String actionPlaylistLoaded =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /** {@code PlaylistManager} broadcast action for a playlist not loaded. */
    public static final String actionPlaylistNotLoaded =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /** {@code PlaylistManager} broadcast action for a successfully expanded
     * playlist. */
    public static final String actionPlaylistExpanded =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /** {@code PlaylistManager} broadcast action for a saved playlist. */
    public static final String actionPlaylistSaved =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * {@code PlaylistManager} broadcast action for any playlist management
     * errors that are encountered (e.g., loading, expansion, or saving errors).
     */
    public static final String actionErrorInPlaylistMgmt =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.ERROR";

    /** {@code PlaylistManager} action to load a playlist file. */
    public static final String ACTION_LOAD =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.action.LOAD";
    /**
     * {@code PlaylistManager} action to expand a playlist file just loaded
     * into memory.
     */
    public static final String ACTION_EXPAND =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.action.EXPAND";
    /** {@code PlaylistManager} action to cancel all playlist management activity. */
    public static final String ACTION_CANCEL =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.action.CANCEL";
    /** {@code PlaylistManager} action to save a playlist to a file. */
    public static final String ACTION_SAVE =
            "com.teldelor.aghajorje.Audio73257.PlaylistManager.action.SAVE";

    /* PlaylistManager works its way through the queued tasks, but it should
     * be interruptible. The cancelled flag indicates whether ACTION_CANCEL
     * has been received. It is initialized to false and set to true by
     * onStartCommand when ACTION_CANCEL is executed.
     */
    private volatile boolean cancelled;

    // The playlist currently used by the app.
    private static Playlist currentPlaylist;
    // Tracks the status of the playlist manager. Saved in preferences.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Handles loading/saving local playlists, processing data from files.
    private volatile PlaylistFile playlistFile;
    // Expands a playlist with data from resource arrays.
    private volatile PlaylistExpander expander;

    /*Required default constructor.*/
    public Audio73257_PlaylistManager() {
        // The name passed to IntentService labels its single worker thread, and every queued
        // intent is handled there one at a time.
        super("Audio73257_PlaylistManager");
    }

    /*
     * Accessor for getting the current app-wide playlist.
     */
    static Playlist getCurrentPlaylist() {
        // The playlist is static, so every instance of this service and every caller of these
        // accessors share it until the process ends.
        return currentPlaylist;
    }

    /**
     * Loads the contents of a playlist file into a new playlist object.
     * The filename must be that of a locally saved playlist, not the filename
     * of the audio file in the playlist item for its content.
     *
     * @param playlistFilename - String specifying the playlist filename.
     * @param playlistFileMaxAgeMillis - Maximum loaded playlist file age
     *                                   (how long since it was saved).
     * @return The loaded playlist object or null if any type of error occurs.
     */
    private Playlist loadPlaylist(String playlistFilename,
                                  long playlistFileMaxAgeMillis) {
        Playlist plist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The timestamp is taken before the read, so the age is measured from when loading
                // began, not from when reading finished.
                long systemTimestamp = System.currentTimeMillis();
                    /* Will throw FileNotFoundException if the playlist file is not found. */
                playlistFile.load(this, playlistFilename);
                // A cancelled read returns without setting a status, as the caller reports it; a
                // failed one is ERROR_LOADING.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (playlistFile.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example: a file saved 25 hours before loading has an age of 90,000,000 ms, which
                // exceeds the 86,400,000 ms default and is marked STALE.
                long playlistFileAgeMillis = systemTimestamp - playlistFile.timestamp;
                // A maximum of zero or less turns off the age check. A negative age means the
                // saved time lies after the current clock and is treated as stale too. A stale
                // file yields a null playlist.
                if ((playlistFileMaxAgeMillis > 0L) &&
                        ((playlistFileAgeMillis < 0L) || (playlistFileAgeMillis > playlistFileMaxAgeMillis))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    plist = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // ahead of the IOException one for NOT_FOUND to be reported on its own.
                plist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                plist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return plist;
    }

    /**
     * Returns the latest playlist status (queries the status from shared
     * preferences; the playlist manager may have been running at another
     * place in code, so it's not reliable to keep the status in a local
     * variable).
     *
     * @param context - ContextWrapper (activity or application-level
     *                context) to get shared preferences from.
     *
     * @return The latest playlist status setting that was saved in shared
     * preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus statusSetting = PlaylistStatus.UNKNOWN;
        // Reading from preferences rather than the status field lets callers holding any context
        // see the status this service last committed.
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(prefsKeyStatus)) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // name, so anything written under this key must be an enum name.
            statusSetting = PlaylistStatus.valueOf(prefs.getString(prefsKeyStatus,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return statusSetting;
    }

    /*
     * Sets the current app-wide playlist to a new value.
     */
    static void setCurrentPlaylist(Playlist newPlaylistValue) {
        currentPlaylist = newPlaylistValue;
    }

    /**
     * Saves the contents of the playlist object in the format of a playlist
     * file and saves it to local storage on the device.
     *
     * @param playlist - Playlist object to be saved.
     * @param filename - String specifying the filename to save the playlist
     *                 to.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the write and falls through to
        // ERROR_SAVING and an error broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            // SAVING is stored before the write so that onDestroy leaves the file task running
            // while it saves.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(actionPlaylistSaved);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(fieldPlaylistFilename, filename);
                sendBroadcast(intent);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached both for rejected arguments and for a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /*
     * Saves the playlist manager status setting to shared preferences.
     */
    private void setStatus(PlaylistStatus newStatusValue) {
        // The field is set first because broadcastError reads the field, not preferences, so
        // setStatus has to come before any error broadcast.
        status = newStatusValue;
        SharedPreferences prefs = getSharedPreferences(prefsName,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(prefsKeyStatus, newStatusValue.name());
                // commit writes synchronously, so readStatus sees the new value as soon as this
                // returns.
                prefsEditor.commit();
            }
        }
    }

    /*
     * Standard error broadcasting method.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(actionErrorInPlaylistMgmt);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(fieldPlaylistStatus, status.name());
        if (playlistFilename != null) {
            intent.putExtra(fieldPlaylistFilename, playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra(fieldPlaylistID, playlistId);
        }
        sendBroadcast(intent);
    }

    /*
     * Status-checking query method to determine whether a playlist is being
     * expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        // This reflects the last persisted value only. Nothing here resets it when the service
        // starts, so a value written by an earlier run stays until the next setStatus.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

        /*
     * Status-checking query method to determine whether a playlist is being
     * loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /*
     * Status-checking query method to determine whether a playlist is being
     * saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /*
     * The default constructor will have been called before this.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * Called when PlaylistManager is being destroyed. Cancels a pending or
     * running playlist file task unless a playlist is being saved, and
     * cancels a pending or running expansion.
     */
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled here; other pending or running file tasks are.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistFile != null) &&
                    (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /*
     * When an intent starts this service, this method will be called to process
     * the intent action and determine what main function to perform.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Actions run serially on the worker thread, while cancellation arrives through
            // onStartCommand on the main thread, which is why the shared fields are volatile.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra(
                        fieldPlaylistFilename);
                // With no max-age extra the limit is one day: 1000 x 60 x 60 x 24 = 86,400,000 ms.
                long playlistMaxAge = intent.getLongExtra(
                        fieldPlaylistMaxAgeMillis, 1000L * 60L * 60L * 24L);
                    /* Will only return a playlist if it can be loaded and is newer than
                     * playlistFileMaxAgeMillis.
                     */
                if ((playlistFilename != null) &&
                        !"".equals(playlistFilename)) {
                    Playlist plist = loadPlaylist(playlistFilename,
                            playlistMaxAge);
                    // Cancellation wins even when a playlist was loaded. The loaded playlist is
                    // then discarded and currentPlaylist keeps its old value. An expander left
                    // cancelled by an earlier request also counts here.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else {
                        if (plist != null) {
                            if (plist != null) {
                                Intent intentOut = new Intent();
                                intentOut.setAction(actionPlaylistLoaded);
                                intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced only on a successful load and before
                                // the broadcast, so receivers calling getCurrentPlaylist see the
                                // new playlist.
                                currentPlaylist = plist;
                                intentOut.putExtra(fieldPlaylistFilename, playlistFilename);
                                sendBroadcast(intentOut);
                            }
                        } else {
                            // The status sent here is the one set during loading: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            Intent intentOut = new Intent();
                            intentOut.setAction(actionPlaylistNotLoaded);
                            intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                            intentOut.putExtra(fieldPlaylistStatus, status.name());
                            intentOut.putExtra(fieldPlaylistFilename, playlistFilename);
                            sendBroadcast(intentOut);
                        }
                    }
                } else {
                    // A null or empty filename is reported as a loading error without touching
                    // storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first so that the status queries report it for the whole
                // expansion.
                setStatus(PlaylistStatus.EXPANDING);
                boolean savePlaylistAfterExpanding = false;
                Playlist basicPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                if (basicPlaylist != null) {
                    playlistId = basicPlaylist.getId();
                    // A missing resource extra gives 0, which is never a valid resource ID, and
                    // getStringArray then throws Resources.NotFoundException.
                    int filenamesResourceID = intent.getIntExtra(
                            fieldResIdFilenames, 0);
                    int titlesResourceID = intent.getIntExtra(
                            fieldResIdTitles, 0);
                    int descriptionsResourceID = intent.getIntExtra(
                            fieldResIdDescriptions, 0);
                    int trackCodesResourceID = intent.getIntExtra(
                            fieldResIdTrackTypes, 0);
                    String playlistFilename = intent.getStringExtra(
                            fieldPlaylistFilename);
                    // A null filename passes this test, so the save flag is still read, and
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    if (!"".equals(playlistFilename)) {
                        savePlaylistAfterExpanding = intent.getBooleanExtra(
                                fieldSavePlaylistAfterExpanding, false);
                    }
                    // The cancelled flag is never cleared on this instance, so after ACTION_CANCEL
                    // every later expansion it handles ends here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basicPlaylist.getId());
                        return;
                    } else {
                        if (basicPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander is kept in a field so that onStartCommand and
                                // onDestroy can cancel it while build runs.
                                expander = new PlaylistExpander(basicPlaylist.getId(), basicPlaylist.getTitle());
                                if (expander != null) {
                                    String[] filenames = res.getStringArray(filenamesResourceID);
                                    String[] titles = res.getStringArray(titlesResourceID);
                                    String[] descriptions = res.getStringArray(descriptionsResourceID);
                                    String[] trackCodes = res.getStringArray(trackCodesResourceID);
                                    expandedPlaylist = expander.setDescription(basicPlaylist.getDescription())
                                            .setType(basicPlaylist.getType())
                                            .setCreationTime(basicPlaylist.getCreationTime())
                                            .setVersion(basicPlaylist.getVersion())
                                            .addTracks(filenames, titles, descriptions, trackCodes).
                                                    build();
                                }
                            }
                        }
                    }
                    // A cancellation that arrives during build overrides the result, even if a
                    // playlist was built.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent intentOut = new Intent();
                                intentOut.setAction(actionPlaylistExpanded);
                                intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before the broadcast so that
                                // receivers see the expanded playlist.
                                currentPlaylist = expandedPlaylist;
                                intentOut.putExtra(fieldPlaylistID, expandedPlaylist.getId());
                                sendBroadcast(intentOut);
                            }
                                /* If the playlist is expanded, save it to the given
                                 * playlist file.
                                 */
                            if (savePlaylistAfterExpanding) {
                                // Saving runs after EXPANDED is broadcast. Its own outcome moves
                                // the status on to SAVED or ERROR_SAVING, with a separate
                                // broadcast.
                                savePlaylist(expandedPlaylist, playlistFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Expanding needs a playlist already in currentPlaylist. Without one, the
                    // error carries no filename or ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself. A null currentPlaylist or filename ends
                // as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String playlistFilename = intent.getStringExtra(
                        fieldPlaylistFilename);
                savePlaylist(currentPlaylist, playlistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * If ACTION_CANCEL is received, set the cancelled indicator so that
     * onHandleIntent can catch and cancel processes as appropriate, cancel
     * the current playlist file task and expansion, and stop the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, ahead of the queue, so it
        // can cancel work the worker thread is doing now.
        if ((intent != null) &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf with no start ID stops the service even with intents still queued, so those
            // pending requests are dropped.
            stopSelf();
        }
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
