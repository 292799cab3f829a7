/*
 * Exercises AudioCacheService by calling onStartCommand with cache action intents. It then runs
 * the helper IntentServices that the cache started by hand and reads the broadcasts they cause. A
 * LocalServer started once for the class serves the tracks and pages, and each test gets a new
 * cache service. The last test runs SetRingtoneService directly and checks the system settings
 * that RingtoneManager writes.
 */
package com.teldelor.aghajorje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** AudioCacheService and SetRingtoneService through their intents, as a screen sends them. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	private static final String TRACK = LocalServer.URL + "/tracks/long-road.mp3";
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioCacheService cache;

	@BeforeClass
	public static void startServer() throws Exception
	{
		LocalServer.start();
	}

	@Before
	public void setUp()
	{
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	private void send(String action, String extra, String value)
	{
		// The extra key is built from the short name, such as FROM_URI or FILENAME; the start id
		// is always 1.
		cache.onStartCommand(new Intent("com.teldelor.aghajorje.AudioCache.action." + action).putExtra("com.teldelor.aghajorje.extra." + extra, value), 0, 1);
	}

	/** Runs the helper services the cache started, as Android would, and delivers their answers. */
	private void runStartedServices() throws Exception
	{
		// getNextStartedService takes the next started service off the queue. The loop runs until
		// the queue is empty, so services that a helper starts also run.
		for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; )
		{
			// Every started service must be an IntentService; asSubclass throws ClassCastException
			// otherwise.
			Class<? extends IntentService> type = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
			// handleIntent runs onHandleIntent on the test thread, so the work is done when it
			// returns.
			Robolectric.buildIntentService(type, started).create().handleIntent();
			ShadowLooper.idleMainLooper();
		}
	}

	private Intent lastCacheBroadcast()
	{
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		// Searches from the newest broadcast and skips STATUS_CHANGE, so the result is the outcome
		// of the last step. It is null when there is none.
		for (int i = sent.size() - 1; i >= 0; i--)
			if (sent.get(i).getAction().startsWith("com.teldelor.aghajorje.AudioCache.broadcast.") && !sent.get(i).getAction().endsWith("STATUS_CHANGE"))
				return sent.get(i);
		return null;
	}

	@Test
	public void downloadSaveLoadAndDelete() throws Exception
	{
		send("DOWNLOAD", "FROM_URI", TRACK);
		runStartedServices();
		assertEquals("com.teldelor.aghajorje.AudioCache.broadcast.DOWNLOADED", lastCacheBroadcast().getAction());
		File file = new File(cache.getFilePath(TRACK));
		// More than 8000 bytes shows that real content reached the file.
		assertTrue(file.length() > 8000);
		assertTrue(cache.isCached(TRACK));

		send("SAVE_CACHE", "FILENAME", "Audio73260_cache.dat");
		runStartedServices();
		assertEquals("com.teldelor.aghajorje.AudioCache.broadcast.SAVED", lastCacheBroadcast().getAction());
		// A second instance that loads the saved file must report the same path.
		AudioCacheService again = Robolectric.buildService(AudioCacheService.class).create().get();
		again.requestLoad("Audio73260_cache.dat");
		runStartedServices();
		assertTrue(again.isCached(TRACK));
		assertEquals(file.getPath(), again.getFilePath(TRACK));

		send("DELETE", "FROM_URI", TRACK);
		// Deletion finishes off the test thread. The test polls for up to 100 × 20 ms = 2 s and
		// idles the looper so the result is delivered.
		for (int i = 0; i < 100 && cache.isCached(TRACK); i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(file.exists());
		assertFalse(cache.isCached(TRACK));
		assertEquals("com.teldelor.aghajorje.AudioCache.broadcast.DELETED", lastCacheBroadcast().getAction());
	}

	@Test
	public void aPageIsNotATrack() throws Exception
	{
		send("DOWNLOAD", "FROM_URI", LocalServer.URL + "/7.html");
		runStartedServices();
		Intent error = lastCacheBroadcast();
		assertEquals("com.teldelor.aghajorje.AudioCache.broadcast.ERROR", error.getAction());
		// The FILE extra names the URL that failed.
		assertEquals(LocalServer.URL + "/7.html", error.getStringExtra("com.teldelor.aghajorje.extra.FILE"));
		assertEquals(CacheState.ERROR, cache.getStatus(LocalServer.URL + "/7.html"));
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception
	{
		String live = LocalServer.URL + "/live";
		send("DOWNLOAD", "FROM_URI", live);
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class, started).create();
		// onHandleIntent runs on its own thread, so the test can cancel while the download is
		// still going.
		Thread worker = new Thread(() -> downloader.get().onHandleIntent(started));
		worker.start();
		// Waits for up to 200 × 20 ms = 4 s for the download to start.
		for (int i = 0; i < 200 && cache.getStatus(live) != CacheState.DOWNLOADING; i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		cache.cancelDownload(live);
		// cancelDownload starts another intent for the downloader. It is delivered to the same
		// running instance with start id 2 while the worker is still busy, as Android would
		// deliver a second start.
		downloader.get().onStartCommand(Shadows.shadowOf(app).getNextStartedService(), 0, 2);
		// Waits for up to 5 s for the worker to finish after the cancel.
		worker.join(5000);
		ShadowLooper.idleMainLooper();
		assertEquals(CacheState.CANCELLED, cache.getStatus(live));
		// The partly written file must be gone.
		assertFalse(new File(cache.getFilePath(live)).exists());
	}

	@Test
	public void setsRingtoneNotificationAndAlarmFromAnAsset() throws Exception
	{
		Playlist album = new PlaylistBuilder(app).setId("Audio73255/playlist")
				.addTracks(app, R.array.Audio73255_track_files, R.array.Audio73255_track_titles, R.array.Audio73255_track_descriptions, R.array.Audio73255_track_types).build();
		// These are the Settings.System keys that setActualDefaultRingtoneUri writes for each
		// type, in the same order as types.
		String[] settings = { "ringtone", "notification_sound", "alarm_alert" };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < types.length; i++)
		{
			assertEquals("RINGTONE_SET", setRingtone(album.getItem(i), album.getFolder(), types[i]));
			assertTrue(Settings.System.getString(app.getContentResolver(), settings[i]) != null);
		}
		// The asset cannot be opened, so the service broadcasts ERROR.
		assertEquals("ERROR", setRingtone(new AudioItem("missing.mp3", "Missing", "", TrackType.ASSET), album.getFolder(), RingtoneManager.TYPE_RINGTONE));
	}

	private String setRingtone(AudioItem item, String folder, int type)
	{
		Intent intent = new Intent(app, SetRingtoneService.class).putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_ITEM", item)
				.putExtra("com.teldelor.aghajorje.SetRingtoneService.AUDIO_FOLDER", folder).putExtra("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_TYPE", type);
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		// Strips the prefix, leaving "RINGTONE_SET" or "ERROR".
		return sent.get(sent.size() - 1).getAction().replace("com.teldelor.aghajorje.SetRingtoneService.", "");
	}
}
