/*
 * Keeps a cache of downloaded audio items keyed by source URL and runs three helper services
 * (downloader, cache saver and cache loader) by starting them with intents and hearing back
 * through broadcasts. Commands arrive as onStartCommand actions or as direct calls from bound
 * clients. The three receivers registered in onCreate update the cache and the save and load
 * state, then rebroadcast as AudioCache events. A load of a different file waits until the saver
 * reports on the file currently held. onDestroy unregisters the receivers, saves that file and
 * drops the cache.
 */
package com.teldelor.aghajorje;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Every CacheStore method here forwards to the cache field, so bound clients and the receivers
 * work on one store; each forwarder checks for a null cache, which is the state after onDestroy.
 */
public class AudioCacheService extends Service implements CacheStore {

    /**
     * Receivers are kept in fields so onDestroy can unregister the same instances; a null field
     * means that receiver is not registered, which is what onCreate tests.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private AudioCacheSaverReceiver saverReceiver;
    @SuppressWarnings("FieldCanBeLocal")
    private AudioCacheLoaderReceiver loaderReceiver;
    @SuppressWarnings("FieldCanBeLocal")
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * A saver broadcast is acted on only when its FILENAME equals savingFileName, so a late result
     * for another file is ignored; onCreate and onDestroy reset this to "".
     */
    boolean saving;
    String savingFileName;

    /**
     * Same rule for the loader: only a broadcast whose FILENAME matches loadingFileName changes
     * state.
     */
    boolean loading;
    String loadingFileName;

    /**
     * pendingSaveFileName is set only when a load completes, so it names the file whose contents
     * the cache now holds; requestLoad and onDestroy save under that name. pendingLoadFileName
     * holds a load deferred behind that save, and "" means none.
     */
    String pendingSaveFileName = "";
    String pendingLoadFileName = "";

    /**
     * Replaced by the map that arrives in a LOADED broadcast and set to null in onDestroy, so
     * every use checks for null.
     */
    CacheStore cache = new AudioCacheMap();
    CacheListener listener;

    private final Handler handler = new Handler();

    private class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;
        public AudioCacheSaverReceiver(AudioCacheService s) {
            service = s;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three branches differ only in what they rebroadcast; each clears the save state
            // and then starts any deferred load, so a deferred load runs whether the save
            // succeeded, was cancelled or failed.
            String action = intent.getAction();
            if ("com.teldelor.aghajorje.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FILENAME");
                if ((extra != null) && extra.equals(service.savingFileName)) {
                    service.broadcastSaved(extra);
                    service.saving = false;
                    service.savingFileName = "";
                    // startLoad already clears pendingLoadFileName when it starts that file; the
                    // reset below also covers a startLoad that does nothing because the same name
                    // is already loading.
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.startLoad(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else if ("com.teldelor.aghajorje.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FILENAME");
                if (extra != null && extra.equals(service.savingFileName)) {
                    service.broadcastCancelled(extra);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.startLoad(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else if ("com.teldelor.aghajorje.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FILENAME");
                if (extra != null && extra.equals(service.savingFileName)) {
                    // No file name goes out with a saver error; listeners get ERROR with an empty
                    // FILE extra.
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.startLoad(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;
        public AudioCacheLoaderReceiver(AudioCacheService s) {
            service = s;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.teldelor.aghajorje.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FILENAME");
                if ((extra != null) && extra.equals(service.loadingFileName)) {
                    // The file just loaded becomes the one saved back before a different load
                    // starts or when the service is destroyed.
                    service.pendingSaveFileName = extra;
                    // The whole cache is replaced by the AudioCacheMap parcelled into the
                    // broadcast, so items set before the load are not merged into it.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.teldelor.aghajorje.extra.AUDIO_CACHE");
                    // If this same file was waiting as a deferred load, the wait is dropped so it
                    // is not loaded a second time.
                    if (extra.equals(service.pendingLoadFileName)) {
                        service.pendingLoadFileName = "";
                    }
                    // The new map gets a CacheLoadedListener built from this receiver, in place of
                    // the CacheMapListener that onCreate attached to the previous map.
                    service.cache.setListener(new CacheLoadedListener(this));
                    service.broadcastLoaded(extra);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.teldelor.aghajorje.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // Cancel and error only clear the load state; pendingSaveFileName and the cache
                // keep their values, so the earlier file stays the one to save.
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FILENAME");
                if ((extra != null) && extra.equals(service.loadingFileName)) {
                    service.broadcastCancelled(extra);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
            else if ("com.teldelor.aghajorje.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FILENAME");
                if ((extra != null) && extra.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }

    private class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;
        public FileDownloaderReceiver(AudioCacheService s) {
            service = s;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Downloader broadcasts are keyed by FROM_URI and ignored unless the cache already has
            // an item for that URL. Only one action can match, so the plain if here and the
            // else-if chain below act the same.
            if ("com.teldelor.aghajorje.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FROM_URI");
                if ((extra != null) && (extra.length() > 0) && (service.cache.hasItem(extra))) {
                    String dest = intent.getStringExtra("com.teldelor.aghajorje.extra.TO_PATH");
                    service.cache.setItemStatus(extra, CacheState.DOWNLOADING);
                    service.broadcastDownloading(extra, dest);
                }
            }

            if ("com.teldelor.aghajorje.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FROM_URI");
                if ((extra != null) && (extra.length() > 0) && (service.cache.hasItem(extra))) {
                    String dest = intent.getStringExtra("com.teldelor.aghajorje.extra.TO_PATH");
                    // The flag is set true only here, on a finished download, and deleteItem sets
                    // it false when the file is gone.
                    service.cache.setItemFlag(extra, true);
                    service.cache.setItemStatus(extra, CacheState.DOWNLOADED);
                    // autoPlay travels from download() to the downloader and back, so the
                    // DOWNLOADED rebroadcast carries the caller's original choice.
                    boolean autoPlay = intent.getBooleanExtra("com.teldelor.aghajorje.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(extra, dest, autoPlay);
                }
            } else if ("com.teldelor.aghajorje.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FROM_URI");
                if ((extra != null) && (extra.length() > 0) && (service.cache.hasItem(extra))) {
                    // A cancelled download only changes the item status; nothing is rebroadcast
                    // from here.
                    service.cache.setItemStatus(extra, CacheState.CANCELLED);
                }
            } else if ("com.teldelor.aghajorje.FileDownloader.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.teldelor.aghajorje.extra.FROM_URI");
                if ((extra != null) && (extra.length() > 0) && (service.cache.hasItem(extra))) {
                    service.cache.setItemStatus(extra, CacheState.ERROR);
                    // A non-empty message goes out with the failing URL in the FILE extra, and
                    // without one FILE is empty.
                    String msg = intent.getStringExtra("com.teldelor.aghajorje.extra.ERROR_MESSAGE");
                    if (msg != null && msg.length() > 0) {
                        service.broadcastErrorMessage(extra, msg);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

    private void startSave(String filename) {
        // A second request for the file already being saved is ignored until the saver reports on
        // it, because savingFileName is cleared only by a saver broadcast, onCreate or onDestroy.
        if (filename != null &&
                filename.length() > 0 &&
                cache != null &&
                !filename.equals(savingFileName)) {

            final Intent intent = new Intent(this, AudioCacheSaver.class);
            // The saver receives the whole map as a parcelable extra, which needs cache to be an
            // AudioCacheMap at run time.
            intent.putExtra("com.teldelor.aghajorje.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.teldelor.aghajorje.extra.FILENAME", filename);
            saving = true;
            savingFileName = filename;
            startService(intent);
        }
    }

    final void startLoad(String filename) {
        // Unlike startSave, this sends no cache; the loader reads the file and returns a map in
        // its LOADED broadcast. The call does not check whether a save is in progress.
        if (filename != null &&
                filename.length() > 0 &&
                cache != null &&
                !filename.equals(loadingFileName)) {

            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.teldelor.aghajorje.extra.FILENAME", filename);
            loading = true;
            loadingFileName = filename;
            startService(intent);
            // A load started directly for the deferred name satisfies that deferred request.
            if (filename.equals(pendingLoadFileName)) {
                pendingLoadFileName = "";
            }
        }
    }

    // Saves the current cache file first when another one is requested; the load follows once saving ends.
    public final void requestLoad(String filename) {
        // Example: with "a.dat" loaded, a request for "b.dat" records it as the deferred load and
        // saves "a.dat"; the SAVED, CANCELLED or ERROR for "a.dat" then starts "b.dat". A request
        // for "a.dat" itself loads nothing and drops any deferred load, and with nothing loaded
        // yet the load starts at once.
        if (filename != null && filename.length() > 0) {
            if (pendingSaveFileName != null && pendingSaveFileName.length() != 0) {
                if (!filename.equals(pendingSaveFileName)) {
                    pendingLoadFileName = filename;
                    startSave(pendingSaveFileName);
                } else {
                    pendingLoadFileName = "";
                }
            } else {
                startLoad(filename);
            }
        }
    }

    public final void cancelDownload(String fromUrl) {
        if (cache != null &&
                fromUrl != null &&
                fromUrl.length() > 0) {
            // Only an item in DOWNLOADING gets a CANCEL intent; queued, finished or unknown items
            // are left alone.
            CacheState st = cache.getStatus(fromUrl);
            if (st != CacheState.QUEUED) {
                if (st == CacheState.DOWNLOADING) {
                    // The intent names both the CANCEL action and the FileDownloader class, so it
                    // reaches that service as a command rather than a broadcast.
                    Intent intent = new Intent("com.teldelor.aghajorje.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", fromUrl);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true when the file is already cached or a download was queued. It returns false for
     * a null or empty URL, a null cache, or when AppSettings is disabled and the file could not be
     * served from cache.
     */
    public final boolean download(String fromUrl, boolean overwrite, boolean autoPlay) {
        if (cache != null &&
                fromUrl != null &&
                fromUrl.length() > 0) {

            // With overwrite false, an item marked cached whose file still exists is reported as
            // ALREADY_IN_CACHE and set READY with no download. If its file is missing, control
            // falls through to a fresh download.
            if (!overwrite && cache.isCached(fromUrl)) {
                String outfilename = cache.getFilePath(fromUrl);
                File file = new File(outfilename);
                if (file.exists()) {
                    cache.setItemStatus(fromUrl, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", fromUrl);
                    intent.putExtra("com.teldelor.aghajorje.extra.TO_PATH", outfilename);
                    intent.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", autoPlay);
                    sendBroadcast(intent);
                    return true;
                }
            }

            if (AppSettings.isEnabled()) {
                cache.setItemStatus(fromUrl, CacheState.QUEUED);
                File dir = new File(cache.getCacheDirectory());
                dir.mkdirs();
                // The item's stored path becomes the temp path, while the downloader's TO_PATH
                // extra is the final path from getFilePath.
                String file = cache.getTempPath(fromUrl);
                cache.setItemPath(fromUrl, file);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", fromUrl);
                intent.putExtra("com.teldelor.aghajorje.extra.TO_PATH", cache.getFilePath(fromUrl));
                intent.putExtra("com.teldelor.aghajorje.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", autoPlay);
                intent.putExtra("com.teldelor.aghajorje.extra.OVERWRITE", false);
                ArrayList<String> mimeTypes = new ArrayList<>();
                mimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.teldelor.aghajorje.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);

                startService(intent);
                return true;
            }
        }
        return false;
    }

    public final boolean deleteItem(String fromUrl) {
        // The result is false only when a precondition fails (null cache, empty URL, disabled
        // settings or an item not cached); an empty stored path still returns true with nothing
        // done.
        boolean res = true;
        if (cache != null &&
                fromUrl != null &&
                fromUrl.length() > 0 &&
                AppSettings.isEnabled() &&
                cache.isCached(fromUrl)) {

            String filePath = cache.getFilePath(fromUrl);
            if (filePath != null && filePath.length() > 0) {
                File file = new File(filePath);
                if (file.exists()) {
                    // An existing file is deleted by DeleteFileTask off the calling thread, and
                    // DeleteCallback gets the service, URL and path to act on the result.
                    DeleteFileTask task = new DeleteFileTask(new DeleteCallback(this, fromUrl, filePath));
                    task.execute(filePath);
                } else {
                    // A file that is already gone is handled at once: the item is unflagged and
                    // set READY.
                    cache.setItemFlag(fromUrl, false);
                    cache.setItemStatus(fromUrl, CacheState.READY);
                }
            }
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Null-cache fallbacks across these forwarders: "" for strings, false for checks, NONE for
     * status, CacheItem.empty() for items, and no action for setters.
     */
    @Override
    public final String getItemTitle(String url) {
        return (cache != null) ? cache.getItemTitle(url) : "";
    }

    @Override
    public final boolean hasItem(String url) {
        return (cache != null) && cache.hasItem(url);
    }

    @Override
    public final CacheState getStatus(String url) {
        return (cache != null)? cache.getStatus(url) : CacheState.NONE;
    }

    @Override
    public final void setItemStatus(String url, CacheState status) {
        if (cache != null)
            cache.setItemStatus(url, status);
    }

    @Override
    public final void setItemValueStatus(String url, int version, CacheState status) {
        if (cache != null)
            cache.setItemValueStatus(url, version, status);
    }

    @Override
    public final void setItemPath(String url, String path) {
        if (cache != null)
            cache.setItemPath(url, path);
    }

    @Override
    public final void setItemValue(String url, int version) {
        if (cache != null)
            cache.setItemValue(url, version);
    }

    @Override
    public final void setItemFlag(String url, boolean flag) {
        if (cache != null)
            cache.setItemFlag(url, flag);
    }

    @Override
    public final void setListener(CacheListener listener) {
        // The listener is kept on the service and not passed to the cache, whose listener stays
        // the one attached in onCreate or by the loader receiver.
        this.listener = listener;
    }

    @Override
    public final boolean isCached(String url) {
        return (cache != null) && cache.isCached(url);
    }

    @Override
    public final String getTempPath(String url) {
        return (cache != null) ? cache.getTempPath(url) : "";
    }

    @Override
    public final String getFilePath(String url) {
        return (cache != null) ? cache.getFilePath(url) : "";
    }

    @Override
    public final String getCacheDirectory() {
        return (cache != null) ? cache.getCacheDirectory() : "";
    }

    @Override
    public final CacheItem getItem(String url) {
        return (cache != null) ? cache.getItem(url) : CacheItem.empty();
    }

    final void broadcastDownloaded(String fromUrl, String filePath, boolean autoPlay) {
        // Every outgoing event carries CATEGORY_DEFAULT, the same category the receivers here
        // require in their filters for helper broadcasts.
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", fromUrl);
        intent.putExtra("com.teldelor.aghajorje.extra.TO_PATH", filePath);
        intent.putExtra("com.teldelor.aghajorje.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUrl, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", fromUrl);
        intent.putExtra("com.teldelor.aghajorje.extra.TO_PATH", filePath);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUrl, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.FROM_URI", fromUrl);
        intent.putExtra("com.teldelor.aghajorje.extra.TO_PATH", filePath);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String fromUrl, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status goes out as the enum constant's name, so a receiver can turn it back with
        // CacheState.valueOf; the URL travels in FILE, not in FROM_URI as in the download events.
        intent.putExtra("com.teldelor.aghajorje.extra.STATUS", status.name());
        intent.putExtra("com.teldelor.aghajorje.extra.FILE", fromUrl);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * ERROR is one action sent three ways: FILE is "" here, a path in broadcastErrorFile, and the
     * URL with ERROR_MESSAGE in broadcastErrorMessage.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.FILE", filePath);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String filePath, String msg) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.aghajorje.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.aghajorje.extra.ERROR_MESSAGE", msg);
        intent.putExtra("com.teldelor.aghajorje.extra.FILE", filePath);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new ServiceBinder wrapping this service is returned for each bind.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the framework to call onRebind rather than onBind when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // A null cache or the shared EMPTY_CACHE is replaced with a fresh map, so the listener
        // below is never attached to the shared empty instance.
        if (cache == null || cache == AudioCacheMap.EMPTY_CACHE) {
            cache = new AudioCacheMap();
        }

        cache.setListener(new CacheMapListener(this));

        // Each receiver is registered only while its field is null, so a second onCreate on the
        // same instance cannot register it twice; registering the saver and loader also resets
        // their state.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.teldelor.aghajorje.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.teldelor.aghajorje.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.teldelor.aghajorje.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.teldelor.aghajorje.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.teldelor.aghajorje.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.aghajorje.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.teldelor.aghajorje.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.teldelor.aghajorje.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 (TIRAMISU) and later the receiver is registered with
        // RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered to it; older
        // versions use the overload that has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first, so no helper result can change state during teardown; any
        // saver or loader reply from now on goes unheard.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Save state was cleared just above, so this final save is not blocked by an earlier save
        // of the same name. It runs while cache is still set, and it is skipped when nothing was
        // ever loaded, because pendingSaveFileName is then "".
        startSave(pendingSaveFileName);
        if (cache != null)
            cache.setListener((CacheListener) null);
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START only starts the service, SET_ITEM does nothing here, and unknown actions are
        // ignored; SAVE_CACHE and LOAD_CACHE fall back to a default file name. LOAD_CACHE calls
        // startLoad directly, so it does not save the current file first as requestLoad does.
        String action = intent.getAction();
        if (!action.equals("com.teldelor.aghajorje.AudioCache.action.START")) {
            if (action.equals("com.teldelor.aghajorje.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.teldelor.aghajorje.extra.FILENAME");
                if (filename == null || filename.length() == 0) {
                    filename = "com.teldelor.aghajorje_cache.dat";
                }
                startSave(filename);
            } else if (action.equals("com.teldelor.aghajorje.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.teldelor.aghajorje.extra.FILENAME");
                if (filename == null || filename.length() == 0) {
                    filename = "com.teldelor.aghajorje_cache.dat";
                }
                startLoad(filename);
            } else if (!action.equals("com.teldelor.aghajorje.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.teldelor.aghajorje.AudioCache.action.DOWNLOAD")) {
                    String fromUri = intent.getStringExtra("com.teldelor.aghajorje.extra.FROM_URI");
                    boolean overwrite = intent.getBooleanExtra("com.teldelor.aghajorje.extra.OVERWRITE", false);
                    boolean autoPlay = intent.getBooleanExtra("com.teldelor.aghajorje.extra.AUTOPLAY", false);
                    download(fromUri, overwrite, autoPlay);
                } else if (action.equals("com.teldelor.aghajorje.AudioCache.action.DELETE")) {
                    String fromUri = intent.getStringExtra("com.teldelor.aghajorje.extra.FROM_URI");
                    deleteItem(fromUri);
                }
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted until a new
        // start intent arrives.
        return Service.START_NOT_STICKY;
    }
}
