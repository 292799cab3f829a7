/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD reads a saved playlist
 * file and rejects it when it is older than a maximum age. EXPAND rebuilds the current playlist
 * with tracks from four string-array resources and can then save it, and SAVE writes the current
 * playlist to a file. A finished playlist is placed in a static field and announced by a
 * broadcast, and each status change is committed to private SharedPreferences so the static
 * helpers can report it. A CANCEL start request is acted on in onStartCommand, ahead of the queue,
 * by flagging the running file or expand task.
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

public class Audio73260_PlaylistManager extends IntentService
{
    /**
     * Static, so the playlist outlives each service instance; LOAD and EXPAND replace it only on
     * success, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel the task in progress.
     */
    private volatile PlaylistFile storage; // file read/write tasks
    private volatile PlaylistExpander expander; // expand tasks
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // current status
    /**
     * Nothing in this class clears the flag, so once set it stays set for this instance and makes
     * later LOAD and EXPAND requests end as cancelled.
     */
    private volatile boolean cancelled; // set when a cancel request arrives

    public Audio73260_PlaylistManager()
    {
        super("Audio73260_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl)
    {
        currentPlaylist = pl;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.action.LOAD".equals(action))
            {
                // Written before any work so isLoadingOrExpanding reports LOADING for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME");

                // defaults to one day
                final long max_age_millisecs = intent.getLongExtra("com.teldelor.aghajorje.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A missing or empty filename fails at once with ERROR_LOADING; a null filename
                // leaves the error broadcast without a filename extra.
                if ((filename == null) || ("".equals(filename)))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    // loadPlaylist sets the outcome status itself; the check that follows treats a
                    // cancel seen through the flag, the file task or a left-over expander as
                    // cancelling this load.
                    final Playlist pl = loadPlaylist(filename, max_age_millisecs);

                    // don't broadcast the loaded or not loaded result if cancelled
                    if ((!cancelled) && ((storage == null) || (!storage.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
                    {
                        if (pl != null)
                        {
                            if (pl != null)
                            {
                                final Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // set the Playlist in a place where others can get it
                                setCurrentPlaylist(pl);

                                broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);

                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            // Reached when loadPlaylist returned null without a cancel, for
                            // example with status STALE, NOT_FOUND or ERROR_LOADING.
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing was loaded.
                            broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // Replaces whatever status loadPlaylist set, even FRESH, and the loaded
                        // playlist is dropped without being published.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }
            else if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Input is whatever the last successful LOAD or EXPAND published; with none the
                // request fails in the outer else with neither filename nor id in the error.
                final Playlist in_pl = Audio73260_PlaylistManager.getCurrentPlaylist();

                if (in_pl != null)
                {
                    final String in_pl_id = in_pl.getId();
                    // A missing resource id extra comes back as 0 and is passed to getStringArray
                    // unchanged, so callers are expected to supply all four ids.
                    final int files_res_id = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titles_res_id = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptions_res_id = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int track_types_res_id = intent.getIntExtra("com.teldelor.aghajorje.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME");
                    // Only the empty string turns saving off: with SAVE_AFTER_EXPANDING true and
                    // no FILENAME extra, filename is null, the flag stays true and savePlaylist
                    // later reports ERROR_SAVING.
                    final boolean save_after_expanding = ((!"".equals(filename)) && intent.getBooleanExtra("com.teldelor.aghajorje.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist out_pl = null;

                    // A cancel that arrived earlier skips the expansion and ends here.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, in_pl.getId());
                        return;
                    }
                    else if (in_pl != null)
                    {
                        final Resources resources = getResources();

                        if (resources != null)
                        {
                            // Stored in the field before building so that a CANCEL arriving
                            // mid-build reaches it through onStartCommand.
                            expander = new PlaylistExpander(in_pl.getId(), in_pl.getTitle());

                            if (expander != null)
                            {
                                final String[] file_urls_array = resources.getStringArray(files_res_id);
                                final String[] file_titles_array = resources.getStringArray(titles_res_id);
                                final String[] file_descriptions_array = resources.getStringArray(descriptions_res_id);
                                final String[] file_track_types_array = resources.getStringArray(track_types_res_id);

                                // The new playlist keeps the input's id, title, description, type,
                                // creation time and version, and takes its tracks from the arrays
                                // in url, title, description, track type order.
                                out_pl = expander.setDescription(in_pl.getDescription())
                                        .setType(in_pl.getType())
                                        .setCreationTime(in_pl.getCreationTime())
                                        .setVersion(in_pl.getVersion())
                                        .addTracks(file_urls_array, file_titles_array, file_descriptions_array, file_track_types_array)
                                        .build();
                            }
                        }
                    }

                    // report cancellation, success or failure of the expansion
                    if ((expander != null) && (expander.isCancelled()))
                    {
                        // Cancellation is tested before the result, so a cancelled build reports
                        // CANCELLED_EXPANDING even if build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, in_pl_id);
                    }
                    else if (out_pl != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (out_pl != null)
                        {
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // set the Playlist in a place where others can get it
                            setCurrentPlaylist(out_pl);

                            // send only the Playlist ID
                            broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.PLAYLIST_ID", out_pl.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // Saving runs after the expanded broadcast, so receivers learn of the new
                        // playlist even when the save then fails with its own ERROR broadcast.
                        if (save_after_expanding)
                            savePlaylist(out_pl, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, in_pl_id);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                final Playlist pl = Audio73260_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME");

                // A null current playlist or a null or empty filename makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(pl, filename);
            }
            else if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.action.CANCEL".equals(action))
            {
                // handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each start request arrives, before the intent is queued, so a
        // CANCEL takes effect while another intent is still being handled on the worker thread.
        if ((intent != null) && ("com.teldelor.aghajorje.Audio73260.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
            // sets the cancelled flag;
            // other methods detect this and do their own cleanup
            cancelled = true;

            if (storage != null)
            {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }

            // sends the quit signal
            stopSelf();
        }

        // when you override onStartCommand(), you should call the superclass implementation,
        // where IntentService.onStartCommand() sends the intent to onHandleIntent(),
        // and stopSelf()s when that method has returned.

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // if storage is PlaylistStatus.SAVING, allow it to complete even if we are stopped
        if ((status != PlaylistStatus.SAVING) && (storage != null))
        {
            // Only a pending or running file task is marked cancelled; a save in progress is
            // spared by the status test above.
            if ((storage.isPending()) || (storage.isRunning()))
            {
                storage.state = TaskState.CANCELLED;
            }
        }

        // stop the expander if it is still pending or running
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Updates the in-memory status, which broadcastError and the not-loaded broadcast read, and
     * persists its name under the STATUS key.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        final SharedPreferences settings = getSharedPreferences("com.teldelor.aghajorje.Audio73260.PlaylistManager", MODE_PRIVATE);
        if (settings != null)
        {
            final SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                prefsEditor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = contextWrapper.getSharedPreferences("com.teldelor.aghajorje.Audio73260.PlaylistManager", Context.MODE_PRIVATE);

        if ((settings != null) && (settings.contains("STATUS")))
        {
            final String status_name = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name; with no stored key the result stays UNKNOWN.
            status = PlaylistStatus.valueOf(status_name);
        }

        return status;
    }

    /**
     * These helpers read the persisted value rather than the instance field, so any component can
     * call them without a reference to the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * The STATUS extra comes from the status field, so callers must call setStatus first; a null
     * filename or playlist id leaves that extra out.
     */
    private void broadcastError(String filename, String in_pl_id)
    {
        final Intent broadcastIntent = new Intent();

        broadcastIntent.setAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
            broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);

        if (in_pl_id != null)
            broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.PLAYLIST_ID", in_pl_id);

        // the status extra tells which operation reported the error

        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the playlist only when the file was read in full and is fresh; otherwise returns
     * null with status STALE, NOT_FOUND or ERROR_LOADING, or left at LOADING when the read was
     * cancelled.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs)
    {
        Playlist pl = null;

        storage = new PlaylistFile();

        if (storage != null)
        {
            try
            {
                final long file_lastmod = System.currentTimeMillis();

                storage.load(this, filename);

                // only load the playlist if the read was not cancelled and did not fail
                if ((!storage.isCancelled()) && (!storage.hasFailed()))
                {
                    // The clock is read before load, so age counts from the start of the read;
                    // with the default limit 86400000, a timestamp 90000000 ms earlier gives
                    // STALE, while 3600000 ms earlier gives FRESH.
                    long age_millisecs = file_lastmod - storage.timestamp;

                    // a negative age means the saved file is from the future; treat it as stale.
                    // a max age of zero or less disables the stale check.
                    if ((max_age_millisecs > 0) && ((age_millisecs < 0) || (age_millisecs > max_age_millisecs)))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        pl = storage.toPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (storage.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe)
            {
                // FileNotFoundException is an IOException, so this catch must stay before the
                // general one to keep NOT_FOUND distinct from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * A null playlist, a null or empty filename or an IOException from save all fall through to
     * ERROR_SAVING and an ERROR broadcast with the filename; only success returns early after
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist pl, String filename)
    {
        if ((pl != null) && (filename != null) && (!"".equals(filename)))
        {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the storage field makes this save the task that CANCEL and onDestroy act
            // on.
            storage = new PlaylistFile(pl);

            if (storage != null)
            {
                try
                {
                    storage.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    final Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.teldelor.aghajorje.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(broadcastIntent);

                    return;
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
}
