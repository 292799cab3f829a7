/*
 * Loads a saved playlist, builds an expanded copy of the shared playlist from string-array
 * resources, and saves a playlist, each on request by intent on IntentService's single worker
 * thread. Results reach callers two ways: the static currentPlaylist for code in the same process,
 * and broadcasts carrying FILENAME, PLAYLIST_ID or STATUS extras. Progress is kept as a status
 * name in private preferences, so the static predicates can read it without the service. setStatus
 * must run before each broadcast, because broadcastError and PLAYLIST_NOT_LOADED read the status
 * field. CANCEL is caught on the main thread and flags the live PlaylistFile and PlaylistExpander,
 * which the worker checks after each step.
 */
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
 * Runs each LOAD, EXPAND and SAVE intent one at a time on a worker thread. CANCEL arrives through
 * onStartCommand on the main thread, so the fields it touches are volatile.
 */
public class Audio73255_PlaylistManager extends IntentService {

    /**
     * Preferences file and key for the persisted status; because it is kept in preferences, the
     * last status written outlives this service instance.
     */
    private static final String PREFS_NAME = "com.teldelor.aghajorje.Audio73255.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Static, so it outlives any one service instance and is shared with callers of getPlaylist
     * and setPlaylist in the same process.
     */
    private static Playlist currentPlaylist;

    /**
     * The load or save task of the current intent, replaced by each LOAD and SAVE; volatile so
     * that a CANCEL on the main thread reaches the task the worker is using.
     */
    private volatile PlaylistFile playlistFile;

    /**
     * Created for each EXPAND and kept afterwards, so onDestroy and later checks may see the last
     * finished or cancelled expander.
     */
    private volatile PlaylistExpander playlistExpander;

    // volatile so that changes to these values are visible in all threads
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once set, every later EXPAND in this instance reports CANCELLED_EXPANDING without building
     * anything, and every LOAD with a filename reports CANCELLED_LOADING after its load attempt.
     */
    private volatile boolean cancelled;

    /**
     * The name given here becomes the name of the worker thread.
     */
    public Audio73255_PlaylistManager() {
        super("Audio73255_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only for a loaded file that is not cancelled, not failed and not stale;
     * every other path returns null, and every path except cancellation stores its outcome as a
     * status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist returnedPlaylist = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Read before the load, so the time spent reading does not add to the file's age.
                long now = System.currentTimeMillis();

                playlistFile.load(this, filename);
                // A cancelled load sets no status here, as the caller reports it; a failed one is
                // ERROR_LOADING. Either way null is returned.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long ageOfFile = now - playlistFile.timestamp;
                    // A maxAgeMillisecs of zero or less turns off the age check. A timestamp in
                    // the future also counts as stale. With the default of 86,400,000 ms (24 h), a
                    // file saved 25 h ago is STALE and no playlist is returned.
                    boolean file_is_stale = maxAgeMillisecs > 0 && (ageOfFile < 0 || ageOfFile > maxAgeMillisecs);

                    if (file_is_stale) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        returnedPlaylist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException e) {
                // Caught before IOException, its superclass; a missing file counts as NOT_FOUND
                // rather than as an error, and the LOAD handler reports it with
                // PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return returnedPlaylist;
    }

    /**
     * Reads the persisted status, so callers can query it without a running service. valueOf
     * throws if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has ever been stored under PREFS_STATUS.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same file name and mode as setStatus, so this reads exactly what the service wrote.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * On success the status goes from SAVING to SAVED and PLAYLIST_SAVED carries the filename; any
     * failure ends in ERROR_SAVING with an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename or a null playlist is rejected before any file work. SAVING is
        // never set in that case.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The save task replaces playlistFile, so a CANCEL during the save flags it; only
        // onDestroy leaves it alone, and only while the status is SAVING.
        playlistFile = new PlaylistFile(playlist);

        if (playlistFile != null) {
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                // Sent only after SAVED is stored, so receivers that read the status see the final
                // state.
                intent.setAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
            }
            catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates both copies of the status: the field, read by broadcasts and onDestroy in this
     * instance, and the preference, read by the static predicates from anywhere in the process.
     */
    private void setStatus(PlaylistStatus aStatus) {
        status = aStatus;
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(PREFS_STATUS, aStatus.name());
                // commit writes synchronously, so the status is readable from the preferences as
                // soon as this returns.
                ed.commit();
            }
        }
    }

    /**
     * LOAD failures pass the filename and EXPAND failures pass the playlist id; a null argument
     * leaves its extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current status, so setStatus must be called before this to report the right
        // failure.
        intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These predicates see the last status that any instance stored, even after the service has
     * stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // If we're still loading or expanding, cancel it
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            // A save in progress is left to run, because status SAVING excludes it; a load still
            // pending or running has its state set to CANCELLED directly.
            playlistFile.state = TaskState.CANCELLED;
        }

        // If we're still expanding, cancel it
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.action.LOAD".equals(action)) {
                // Stored before the filename check, so readers see LOADING even for a request that
                // fails at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME");
                final long maxAge = intent.getLongExtra("com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
                Playlist pl = null;

                // A null or empty filename ends with ERROR_LOADING and an ERROR broadcast, and
                // loadPlaylist is never called.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                else {
                    pl = loadPlaylist(filename, maxAge);
                }

                // Checked after loading because a CANCEL can arrive from the main thread while
                // loadPlaylist is running.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    // The expander test also holds for an expander cancelled during an earlier
                    // EXPAND in this instance, which turns this LOAD into CANCELLED_LOADING as
                    // well.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The status is already FRESH from loadPlaylist; only here, after the cancel
                // check, does the loaded playlist become currentPlaylist.
                if (pl != null) {
                    if (pl != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending so that receivers calling getPlaylist see the new
                        // playlist.
                        currentPlaylist = pl;
                        broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // Reached for STALE, NOT_FOUND and ERROR_LOADING alike, so an unreadable file
                    // is reported here and not through the ERROR broadcast.
                    Intent intentObj = new Intent();
                    intentObj.setAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intentObj.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why nothing loaded, such as STALE or NOT_FOUND.
                    intentObj.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS", status.name());
                    intentObj.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intentObj);
                }
            }
            else if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.action.EXPAND".equals(action)) {
                // The flow takes a snapshot of currentPlaylist, builds a new playlist from its
                // metadata and the resource tracks, stores and broadcasts it as EXPANDED, then
                // saves it when asked.
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                Playlist pl = null;
                // Snapshot of the shared playlist. The expansion works from this reference even if
                // setPlaylist changes the static field meanwhile.
                Playlist plOriginal = currentPlaylist;
                if (plOriginal != null) {
                    // Taken early so the error broadcasts below can name the playlist even when
                    // nothing gets built.
                    playlistId = plOriginal.getId();

                    // All four resource ids default to 0 when absent, and each is passed to
                    // getStringArray, so callers must supply real array ids.
                    int idOfFilesArray = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID", 0);
                    int idOfTitlesArray = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int idOfDescriptionsArray = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int idOfTypesArray = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String outFilename = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME (null) still passes this check. savePlaylist then rejects
                    // it and reports ERROR_SAVING.
                    boolean save = !"".equals(outFilename) && intent.getBooleanExtra("com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // The cancel flag is checked only once, before building; a CANCEL that arrives
                    // during the build is seen only through the expander's own isCancelled below.
                    if (!cancelled) {
                        pl = null;
                        if (plOriginal != null) {
                            Resources res = getResources();
                            if (res != null) {
                                playlistExpander = new PlaylistExpander(
                                        plOriginal.getId(),
                                        plOriginal.getTitle());
                                if (playlistExpander != null) {
                                    // getStringArray throws Resources.NotFoundException for an id
                                    // that names no array, and nothing in this method catches it.
                                    String[] filenameList = res.getStringArray(idOfFilesArray);
                                    String[] titleList = res.getStringArray(idOfTitlesArray);
                                    String[] descList = res.getStringArray(idOfDescriptionsArray);
                                    String[] typeList = res.getStringArray(idOfTypesArray);
                                    // The result keeps the original's id, title, description,
                                    // type, creation time and version; the original's tracks are
                                    // not handed to the expander, only those from the four arrays.
                                    pl = playlistExpander.setDescription(plOriginal.getDescription())
                                            .setType(plOriginal.getType())
                                            .setCreationTime(plOriginal.getCreationTime())
                                            .setVersion(plOriginal.getVersion())
                                            .addTracks(filenameList, titleList, descList, typeList)
                                            .build();
                                }
                            }
                        }
                    }
                    else {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Unlike the LOAD errors, EXPAND errors carry the playlist id and no
                        // filename.
                        broadcastError(null, plOriginal.getId());
                        return;
                    }

                    // This can also match an expander left over from an earlier EXPAND in this
                    // instance that was cancelled.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (pl != null) {
                        // When save is set, savePlaylist soon replaces EXPANDED with SAVING and
                        // then SAVED or ERROR_SAVING, so readers of the stored status may never
                        // see EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (pl != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so that receivers reading getPlaylist get
                            // the expanded playlist.
                            currentPlaylist = pl;
                            broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs on the same worker thread after the broadcast, so PLAYLIST_SAVED,
                        // if it is sent, always follows PLAYLIST_EXPANDED.
                        if (save) {
                            savePlaylist(pl, outFilename);
                        }
                    }
                    else {
                        // No playlist was built; the id taken from the snapshot names the playlist
                        // that failed.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no shared playlist to expand, playlistId is still null, so this ERROR
                    // broadcast has neither an id nor a filename.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is stored here before savePlaylist runs its own checks, so even a
                // rejected save passes through SAVING.
                setStatus(PlaylistStatus.SAVING);
                // currentPlaylist may be null here, and savePlaylist turns that into ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Catch CANCEL command here so that it gets processed immediately (instead of being queued). Otherwise, a load in progress will run to completion.
        if (intent != null && "com.teldelor.aghajorje.Audio73255.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // This flag is never cleared in this class. It holds until this instance is destroyed,
            // and stopSelf below ends that lifetime.
            cancelled = true;

            // If we're still loading or expanding, cancel it
            if (playlistFile != null) {
                // Set directly on the task; the LOAD handler reads it afterwards through
                // playlistFile.isCancelled().
                playlistFile.state = TaskState.CANCELLED;
            }

            // If we're still expanding, cancel it
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            // Stop the service. onDestroy will be called after this.
            stopSelf();
        }

        // The CANCEL intent is still queued here, but onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
