/*
 * Drives AudioService through onStartCommand intents and checks its STATE_CHANGED broadcasts,
 * now-playing title and playback state. Each test gets a new service holding the three-track
 * Audio73255 playlist. The MediaPlayer shadow reports every source as 2000 ms long, so idling the
 * main looper plays a track to its end on demand.
 */
package com.teldelor.aghajorje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** AudioService through the intents and calls the screens use; the test gives MediaPlayer its media, as the host would. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp()
	{
		// Every source reports a duration of 2000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		playlist = new PlaylistBuilder(app).setId("Audio73255/playlist")
				.addTracks(app, R.array.Audio73255_track_files, R.array.Audio73255_track_titles, R.array.Audio73255_track_descriptions, R.array.Audio73255_track_types).build();
		service.setPlaylist(playlist);
		service.refreshPlaylist();
	}

	private void send(String action, int index)
	{
		// Actions without a track pass -1; the start id is always 1.
		service.onStartCommand(new Intent(action).putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", index), 0, 1);
		// Runs the callbacks the service posted, so its state changes and broadcasts happen before
		// the assertions.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Collects the states from every broadcast since the test began, so each list grows with the
	 * test.
	 */
	private List<String> states()
	{
		List<String> states = new ArrayList<String>();
		for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents())
			if (intent.getAction().equals("com.teldelor.aghajorje.broadcast.STATE_CHANGED"))
				states.add(intent.getStringExtra("com.teldelor.aghajorje.extra.STATE"));
		return states;
	}

	private void endTrack()
	{
		// 2100 ms is 100 ms past the 2000 ms duration, so the completion callback fires.
		ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void playPauseResumeAndStop()
	{
		send(service.getPlayAction(), 1);
		assertEquals("[Preparing, Playing]", states().toString());
		assertEquals("Dew", service.getNowPlayingText());
		assertEquals(2000, service.getDuration());
		assertEquals(PlaybackState.Playing, playlist.getPlaybackState());

		send(service.getPauseAction(), -1);
		assertTrue(service.isPaused());
		send(service.getPlayAction(), 1);
		send(service.getStopAction(), -1);
		assertEquals("[Preparing, Playing, Paused, Playing, Stopped]", states().toString());
		// After stop, the position reads -1.
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void nextAndPreviousMoveThroughThePlaylist()
	{
		send(service.getPlayAction(), 0);
		send(service.getNextAction(), -1);
		assertEquals("Dew", service.getNowPlayingText());
		send(service.getPreviousAction(), -1);
		assertEquals("Sunrise", service.getNowPlayingText());
	}

	@Test
	public void atATracksEndTheRepeatModeDecides()
	{
		// Index 2 is the last track; with repeat OFF, its end stops playback.
		send(service.getPlayAction(), 2);
		endTrack();
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 2);
		endTrack();
		// ONE_TRACK plays the same track again.
		assertEquals("Birdsong", service.getNowPlayingText());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		endTrack();
		// ALL_TRACKS wraps from the last track to "Sunrise" at index 0.
		assertEquals("Sunrise", service.getNowPlayingText());
	}

	@Test
	public void shuffledPlaylistPlaysEachTrackOnceThenStops()
	{
		service.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.shuffle();
		// An index of -1 makes play with -1 start at the front of the shuffled order.
		playlist.setCurrentIndex(-1);
		send(service.getPlayAction(), -1);
		Set<String> played = new HashSet<String>();
		for (int i = 0; i < 3; i++)
		{
			played.add(service.getNowPlayingText());
			endTrack();
		}
		// Three distinct titles in three ends mean that no track repeated.
		assertEquals(3, played.size());
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
	}

	@Test
	public void aSourceThatCannotBePlayedGivesError()
	{
		// The shadow gets no media info for any source, so the first track cannot play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		send(service.getPlayAction(), 0);
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.teldelor.aghajorje.broadcast.ERROR", last.getAction());
		assertTrue(last.getStringExtra("com.teldelor.aghajorje.extra.ERROR_MESSAGE").startsWith("Sunrise"));
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
	}
}
