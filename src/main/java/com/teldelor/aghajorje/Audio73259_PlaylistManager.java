package com.teldelor.aghajorje;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread, while
 * CANCEL is caught in onStartCommand() on the main thread. Every status change is written to
 * SharedPreferences so other components can poll it through the static query methods. Actions,
 * broadcasts and the preferences file use the Audio73259 prefix, but the extra keys have no such
 * prefix and are shared.
 */
public class Audio73259_PlaylistManager extends IntentService {
    private volatile boolean cancelled; // If this flag is true, cancel whatever is running, return earliest
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the working copy outlives a single service instance and is shared with callers of
     * getCurrentPlaylist(). It is gone when the process ends.
     */
    private static Playlist currentPlaylist; // Current "working copy" (latest playlist that was loaded or expanded)

    // Instance fields for storing tasks that are currently working
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Read playlist status from SharedPreferences
    // Returns UNKNOWN status if there is no status information stored
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // With no stored key the result is UNKNOWN. A stored value must be the name of a
        // PlaylistStatus constant, because valueOf() rejects anything else.
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        // Must stay the same file name and key as in setStatus(), or readers will only ever see
        // UNKNOWN.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.teldelor.aghajorje.Audio73259.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
            retVal = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return retVal;
    }

    // Query methods
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    public Audio73259_PlaylistManager() {
        super("Audio73259_PlaylistManager");
    }

    // Broadcast an error together with the current status
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.teldelor.aghajorje.Audio73259.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    // Store current playlist manager status in SharedPreferences repo
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.teldelor.aghajorje.Audio73259.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString("STATUS", status.name());
                // commit() writes synchronously, so a readStatus() issued after this returns sees
                // the new value.
                sharedPreferencesEditor.commit();
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    // Explicitly cancel any sub-tasks
    public void onDestroy() {
        // Loading tasks are cancelled on shutdown, but a task started by savePlaylist() is left to
        // finish while the status is SAVING.
        if (status != PlaylistStatus.SAVING) {
            // A saving operation is never interrupted
            if (playlistFile != null)
                if (playlistFile.isPending() || playlistFile.isRunning())
                    playlistFile.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null)
            if (playlistExpander.isPending() || playlistExpander.isRunning())
                playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) { // Ignore invalid intents
            final String action = intent.getAction();
            if ("com.teldelor.aghajorje.Audio73259.PlaylistManager.action.LOAD".equals(action)) {
                // Start off by setting status
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME");
                long maxAgeMillisecs = intent.getLongExtra("com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // Default is 24 hours, it can be overridden by extra parameter in Intent
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                // CANCEL is handled on another thread, so the flag and both task states are
                // checked after loading returns. Any one of them marks the load as cancelled, even
                // if a playlist was read.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled())|| (playlistExpander != null && playlistExpander.isCancelled()) ) {
                    // We got an explicit cancellation request
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // On failure the status sent is whatever loadPlaylist() left: STALE, NOT_FOUND or
                // ERROR_LOADING.
                if (loadedPlaylist != null) {
                    // We loaded the playlist successfully.
                    Intent broadcastIntentLoadedPlaylist = new Intent();
                    broadcastIntentLoadedPlaylist.setAction("com.teldelor.aghajorje.Audio73259.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntentLoadedPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
                    // The working copy is replaced only on a successful, fresh load, and the
                    // status stays FRESH.
                    currentPlaylist = loadedPlaylist; // Store loaded playlist as current playlist (so we have it available for further use)
                    broadcastIntentLoadedPlaylist.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntentLoadedPlaylist);
                } else {
                    // Tell whatever was listening to this intent that we failed to load the playlist
                    Intent broadcastIntentNotLoadedPlaylist = new Intent();
                    broadcastIntentNotLoadedPlaylist.setAction("com.teldelor.aghajorje.Audio73259.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntentNotLoadedPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntentNotLoadedPlaylist.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntentNotLoadedPlaylist.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntentNotLoadedPlaylist);
                }
            } else if ("com.teldelor.aghajorje.Audio73259.PlaylistManager.action.EXPAND".equals(action)) {
                // Start off by setting status
                setStatus(PlaylistStatus.EXPANDING);
                // Local copy so a concurrent setCurrentPlaylist() cannot swap the playlist halfway
                // through expansion.
                Playlist playlist = currentPlaylist; // Need to expand the "current" playlist (so if there is no current playlist, then we will have an error)
                if (playlist != null) {
                    String playlistID = playlist.getId(); // Extract the ID of playlist being expanded (in case we need to broadcast an error when expanding fails)
                    // All four ids must name string-array resources. The default 0 does not, and
                    // getStringArray() then throws Resources.NotFoundException, which is not
                    // caught here.
                    int filesResourceId = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME");
                    // Saving is requested only when the extra is true and the filename is not
                    // empty. A null filename still passes this test and is then rejected by
                    // savePlaylist() with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false); // If save after expanding sub-operation was requested
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        // If playlist is not null, proceed with expansion
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Kept in a field so onStartCommand() and onDestroy() can cancel
                                // it while build() runs.
                                playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                if (playlistExpander != null) {
                                    // Convert resource IDs to actual string arrays with the strings
                                    String[] streamURLs = resources.getStringArray(filesResourceId);
                                    String[] titlesArray = resources.getStringArray(titlesResourceId);
                                    String[] descriptionsArray = resources.getStringArray(descriptionsResourceId);
                                    String[] trackTypesArray = resources.getStringArray(trackTypesResourceId);
                                    // Existing items and the playlist's properties, options and
                                    // attributes go in before the new tracks from the four
                                    // resource arrays.
                                    expandedPlaylist = playlistExpander
                                            .setDescription(playlist.getDescription()) // Add current items
                                            .setType(playlist.getType())
                                            .setCreationTime(playlist.getCreationTime())
                                            .setVersion(playlist.getVersion())
                                            .addTracks(streamURLs, titlesArray, descriptionsArray, trackTypesArray) // Add new items while expanding
                                            .build();
                                }
                            }
                        }
                    }
                    // Checked after build() because a cancel can arrive during it. No
                    // PLAYLIST_EXPANDED is sent and the working copy is left unchanged.
                    if ((playlistExpander != null && playlistExpander.isCancelled())) {
                        // We got an explicit cancellation request
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                        return;
                    }
                    // EXPANDED is stored before broadcasting so receivers that query the status
                    // see it.
                    if (expandedPlaylist != null) {
                        // We expanded the playlist successfully.
                        setStatus(PlaylistStatus.EXPANDED); // Set "expanded" status
                        if (expandedPlaylist != null) {
                            // Broadcast PLAYLIST_EXPANDED intent
                            Intent broadcastIntentExpandedPlaylist = new Intent();
                            broadcastIntentExpandedPlaylist.setAction("com.teldelor.aghajorje.Audio73259.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntentExpandedPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist; // Store expanded playlist as current playlist (so we have it available for further use)
                            broadcastIntentExpandedPlaylist.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntentExpandedPlaylist);
                        }
                        // Runs after the expanded broadcast, so the stored status then moves on to
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Error expanding
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // Lost current playlist, cannot expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist id is available here, so the error carries only the status.
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.aghajorje.Audio73259.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the current working copy. With none loaded or no filename, savePlaylist()
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME"));
            } else if ("com.teldelor.aghajorje.Audio73259.PlaylistManager.action.CANCEL".equals(action)) {
                // No need to do anything here. We picked up the action in onStartCommand()
            }
        }
    }

    @Override
    // We override onStartCommand() to be explicitly aware of cancellation requests
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Queued intents run one by one, so a CANCEL passed through to onHandleIntent() would only
        // be seen after the running work finished. It is acted on here instead.
        if (intent != null && "com.teldelor.aghajorje.Audio73259.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();
            // Ends the service, which leads to onDestroy() and its cancellation of sub-tasks.
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent() ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    // Load a playlist from file; returns null if it could not be loaded or is too old
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist retVal = null;
        // Stored in the field before load() so a cancel request can mark this task.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Time is sampled before load(), so the time spent loading is not counted in the
                // age.
                long currentTimeMillisecs = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // On cancellation no status is set here, as the caller reports it; a failure is
                // ERROR_LOADING.
                if (playlistFile.isCancelled()) retVal = null;
                else if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                else {
                    long playlistDataAgeMillisecs = currentTimeMillisecs - playlistFile.timestamp;
                    // A max age of 0 or less disables the check. A timestamp in the future gives a
                    // negative age and counts as stale. Example: with the 86400000 ms default,
                    // data written 90000000 ms ago is STALE.
                    if ( maxAgeMillisecs > 0 && ( playlistDataAgeMillisecs < 0 || playlistDataAgeMillisecs > maxAgeMillisecs )) {
                        retVal = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        retVal = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                // FileNotFoundException extends IOException, so this catch must stay first.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return retVal;
    }

    // Save a playlist to file, broadcasting PLAYLIST_SAVED or an error
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is rejected before any file work.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loading task in the field. onDestroy() leaves it alone while the status
            // is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntentSavedPlaylist = new Intent();
                    broadcastIntentSavedPlaylist.setAction("com.teldelor.aghajorje.Audio73259.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntentSavedPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntentSavedPlaylist.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntentSavedPlaylist);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
}
