/*
 * Exercises Playlist built from the three-track Audio73255 resource arrays: how next and previous
 * move under each repeat mode, that shuffle visits each track once and sequential order restores
 * the original, that an AudioItem keeps its fields through a Parcel, and which albums count as
 * expandable.
 */
package com.teldelor.aghajorje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Builds a fresh copy on each call, so comparisons always use independent instances.
	 */
	private static Playlist album(RepeatMode repeat)
	{
		return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setId("Audio73255/playlist")
				.addTracks(RuntimeEnvironment.getApplication(), R.array.Audio73255_track_files, R.array.Audio73255_track_titles, R.array.Audio73255_track_descriptions, R.array.Audio73255_track_types)
				.setRepeatMode(repeat).build();
	}

	@Test
	public void advancesByRepeatMode()
	{
		Playlist off = album(RepeatMode.OFF);
		off.setCurrentIndex(2);
		// With OFF a completed last track ends play: next returns false and the index becomes -1,
		// while a manual next wraps from 2 to 0 and previous at 0 stays at 0.
		assertFalse(off.next(PlaylistAdvanceReason.COMPLETED));
		assertEquals(-1, off.getCurrentIndex());
		off.setCurrentIndex(2);
		assertTrue(off.next(PlaylistAdvanceReason.MANUAL));
		assertEquals(0, off.getCurrentIndex());
		off.previous();
		assertEquals(0, off.getCurrentIndex());

		Playlist one = album(RepeatMode.ONE_TRACK);
		one.setCurrentIndex(1);
		// ONE_TRACK repeats only on completion: 1 stays 1, but a manual next still moves to 2.
		assertTrue(one.next(PlaylistAdvanceReason.COMPLETED));
		assertEquals(1, one.getCurrentIndex());
		one.next(PlaylistAdvanceReason.MANUAL);
		assertEquals(2, one.getCurrentIndex());

		Playlist all = album(RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(2);
		// ALL_TRACKS wraps both ways: 2 goes to 0 on completion and 0 goes back to 2 on previous.
		assertTrue(all.next(PlaylistAdvanceReason.COMPLETED));
		assertEquals(0, all.getCurrentIndex());
		all.previous();
		assertEquals(2, all.getCurrentIndex());
	}

	@Test
	public void shuffledOrderPlaysEveryTrackOnceAndSequentialRestoresIt()
	{
		Playlist playlist = album(RepeatMode.OFF);
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.shuffle();
		Set<Integer> played = new HashSet<Integer>();
		// next returns false once the shuffled order is used up, so the set must then hold 0, 1
		// and 2.
		while (playlist.next(PlaylistAdvanceReason.COMPLETED))
			played.add(playlist.getCurrentIndex());
		assertEquals(3, played.size());

		playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
		// After the switch back to SEQUENTIAL the order equals a fresh album's; matches holds
		// across repeat modes, while isEqualTo tells this played-through list from a fresh one.
		assertTrue(playlist.hasSameOrder(album(RepeatMode.OFF)));
		assertTrue(playlist.matches(album(RepeatMode.ALL_TRACKS)));
		assertFalse(playlist.isEqualTo(album(RepeatMode.OFF)));
	}

	@Test
	public void audioItemSurvivesAParcel()
	{
		AudioItem item = album(RepeatMode.OFF).getItem(0);
		// Set directly so the round trip also carries an artist.
		item.artist = "Agha Jorje";
		Parcel parcel = Parcel.obtain();
		// Written as a Parcelable and read back from position 0, as a receiver of the parcel
		// would.
		parcel.writeParcelable(item, 0);
		parcel.setDataPosition(0);
		AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
		assertTrue(AudioItem.isSame(item, back));
		assertEquals("Sunrise", back.getTitle());
		assertEquals("Agha Jorje", back.getArtist());
		assertEquals(TrackType.ASSET, back.getType());
	}

	@Test
	public void onlyAlbumsWithNetworkTracksAreExpandable()
	{
		// Audio73255 has no network tracks and is not expandable; Audio73261 has some and is.
		assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Audio73255_track_types, R.array.Audio73255_track_files));
		assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Audio73261_track_types, R.array.Audio73261_track_files));
	}
}
