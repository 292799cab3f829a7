/*
 * Drives each album's PlaylistManager IntentService, loaded by name, through its load, expand,
 * save and cancel actions and checks the broadcasts it sends and the status it records. send
 * builds the per-album action, handles the intent synchronously and keeps only the broadcasts that
 * intent caused; call reaches the manager's private static methods by reflection to set or read
 * its current playlist and status. Steps inside a test depend on order: a missing file is loaded
 * first, then a playlist is expanded and saved so the next load finds it.
 */
package com.teldelor.aghajorje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

/** Each playlist manager, through its intents as a screen sends them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Extra names share this prefix with the field name appended, e.g. EXTRA + "STATUS".
	 */
	private static final String EXTRA = "com.teldelor.aghajorje.PlaylistManager.extra.";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> managers()
	{
		// One test run per manager class.
		return Arrays.asList(new Object[][] { { "Audio73255" }, { "Audio73256" }, { "Audio73257" }, { "Audio73258" }, { "Audio73259" }, { "Audio73260" }, { "Audio73261" } });
	}

	private final String nn;
	private final Class<? extends IntentService> manager;
	private final Application app = RuntimeEnvironment.getApplication();

	public PlaylistManagerTest(String nn) throws Exception
	{
		this.nn = nn;
		// Fails in the constructor if no such class exists or it is not an IntentService.
		this.manager = Class.forName("com.teldelor.aghajorje." + nn + "_PlaylistManager").asSubclass(IntentService.class);
	}

	private List<Intent> lastBroadcasts;

	/**
	 * Counts broadcasts first so lastBroadcasts holds only those this intent caused; the one
	 * returned is the last, e.g. PLAYLIST_SAVED after an expand that also sent PLAYLIST_EXPANDED.
	 * Fails with an index error if no broadcast has ever been sent.
	 */
	private Intent send(String action, Intent extras)
	{
		Intent intent = new Intent(extras).setAction("com.teldelor.aghajorje." + nn + ".PlaylistManager.action." + action);
		int before = Shadows.shadowOf(app).getBroadcastIntents().size();
		Robolectric.buildIntentService(manager, intent).create().handleIntent();
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		lastBroadcasts = sent.subList(before, sent.size());
		return sent.get(sent.size() - 1);
	}

	/**
	 * A null type means a method without arguments; invoking with a null receiver requires the
	 * method to be static.
	 */
	private Object call(String method, Class<?> type, Object arg) throws Exception
	{
		java.lang.reflect.Method m = type == null ? manager.getDeclaredMethod(method) : manager.getDeclaredMethod(method, type);
		m.setAccessible(true);
		return type == null ? m.invoke(null) : m.invoke(null, arg);
	}

	/**
	 * Loads this manager's file, which counts as stale once it is older than maxAge milliseconds.
	 */
	private Intent load(long maxAge)
	{
		return send("LOAD", new Intent().putExtra(EXTRA + "FILENAME", nn + "_playlist.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
	}

	private String broadcast(Intent intent)
	{
		// Strips the broadcast prefix, so a full action becomes a short name such as
		// PLAYLIST_LOADED.
		return intent.getAction().replace("com.teldelor.aghajorje." + nn + ".PlaylistManager.broadcast.", "");
	}

	@Test
	public void loadExpandSaveAndLoadAgain() throws Exception
	{
		// No file exists yet, so the first load reports NOT_FOUND both in the broadcast and in the
		// stored status.
		Intent missing = load(86400000L);
		assertEquals("PLAYLIST_NOT_LOADED", broadcast(missing));
		assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.NOT_FOUND, call("readStatus", ContextWrapper.class, app));

		// EXPAND uses the current playlist as its template; every manager here is given the
		// Audio73256 arrays.
		call("setCurrentPlaylist", Playlist.class, new PlaylistBuilder(app).setId("Audio73256/playlist").build());
		Intent expanded = send("EXPAND", new Intent()
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio73256_track_files).putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio73256_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio73256_track_descriptions).putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio73256_track_types)
				.putExtra(EXTRA + "FILENAME", nn + "_playlist.json").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		// With SAVE_AFTER_EXPANDING there are two broadcasts: PLAYLIST_EXPANDED first, then
		// PLAYLIST_SAVED last.
		assertEquals("PLAYLIST_EXPANDED", broadcast(lastBroadcasts.get(0)));
		assertEquals("Audio73256/playlist", lastBroadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals("PLAYLIST_SAVED", broadcast(expanded));
		assertEquals(PlaylistStatus.SAVED, call("readStatus", ContextWrapper.class, app));
		Playlist made = (Playlist) call("getCurrentPlaylist", null, null);
		assertEquals(3, made.size());
		assertEquals("Lanterns", made.getItem(1).getTitle());
		assertTrue(made.getItem(2).isCacheable());

		// With the current playlist cleared, the playlist that follows can only come from the
		// saved file.
		call("setCurrentPlaylist", Playlist.class, null);
		assertEquals("PLAYLIST_LOADED", broadcast(load(86400000L)));
		Playlist loaded = (Playlist) call("getCurrentPlaylist", null, null);
		assertTrue(loaded.matches(made));
		assertEquals("Audio73256", loaded.getFolder());

		// Waiting 5 ms makes the file older than the 1 ms maximum age, so this load reports STALE.
		Thread.sleep(5);
		Intent stale = load(1L);
		assertEquals("PLAYLIST_NOT_LOADED", broadcast(stale));
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandAfterCancelReportsOnlyTheCancel() throws Exception
	{
		call("setCurrentPlaylist", Playlist.class, new PlaylistBuilder(app).setId("Audio73256/playlist").build());
		String action = "com.teldelor.aghajorje." + nn + ".PlaylistManager.action.";
		// The service is created but its EXPAND not yet handled, so the CANCEL can be delivered
		// through onStartCommand first.
		org.robolectric.android.controller.IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService(manager, new Intent(action + "EXPAND")).create();
		service.get().onStartCommand(new Intent(action + "CANCEL"), 0, 1);
		int before = Shadows.shadowOf(app).getBroadcastIntents().size();
		service.handleIntent();
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		// Handling the expand after the cancel must add exactly one broadcast, carrying the cancel
		// status.
		assertEquals(before + 1, sent.size());
		assertEquals("CANCELLED_EXPANDING", sent.get(before).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, call("readStatus", ContextWrapper.class, app));
	}

	@Test
	public void expandWithoutTemplateIsAnError() throws Exception
	{
		// No current playlist and no extras, so EXPAND has nothing to work from.
		call("setCurrentPlaylist", Playlist.class, null);
		Intent error = send("EXPAND", new Intent());
		assertEquals("ERROR", broadcast(error));
		assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
	}
}
