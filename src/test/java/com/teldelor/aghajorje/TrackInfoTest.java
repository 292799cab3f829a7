/*
 * Runs the three lookup tasks behind track info, LoadTrackTask for URL tracks,
 * GetShoutcastMetadataTask for streams and MetadataTask for asset files, and checks what each
 * hands to its callback. Each task is executed, waited for and then the main looper idled, so the
 * callback has filled info or status before the assertions. Failed lookups must hand over the
 * shared empty instances, checked by identity.
 */
package com.teldelor.aghajorje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;

/** The track info lookups of the context menu's Track info, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	/**
	 * Filled by the tasks' callbacks; each test reads them only after finish.
	 */
	private TrackInfo info;
	private StreamStatus status;

	@BeforeClass
	public static void startServer() throws Exception
	{
		LocalServer.start();
	}

	/**
	 * get waits for the background work; idling the main looper then delivers the result, which is
	 * posted there.
	 */
	private <T> void finish(AsyncTask<?, ?, T> task) throws Exception
	{
		task.get();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void urlTrackTagsComeOverHttp() throws Exception
	{
		finish(new LoadTrackTask(i -> info = i).execute(LocalServer.URL + "/tracks/night-drive.mp3"));
		assertEquals("Night Drive", info.title);
		assertEquals("Agha Jorje", info.getArtist());
		assertEquals("Night Radio", info.getAlbum());
		assertEquals("2012", info.getYear());

		// A missing file must yield the shared TrackInfo.empty() instance itself.
		finish(new LoadTrackTask(i -> info = i).execute(LocalServer.URL + "/tracks/missing.mp3"));
		assertSame(TrackInfo.empty(), info);
	}

	@Test
	public void streamStatusCountsTheListenersConnected() throws Exception
	{
		// The first reading gives a baseline, so other connections to the server do not upset the
		// count.
		finish(new GetShoutcastMetadataTask(s -> status = s).execute(LocalServer.URL + "/live"));
		int before = status.getCurrentListeners();
		InputStream first = new URL(LocalServer.URL + "/live").openStream();
		InputStream second = new URL(LocalServer.URL + "/live").openStream();
		// Reading one byte makes sure each connection is open on the server before the count is
		// taken.
		first.read();
		second.read();
		finish(new GetShoutcastMetadataTask(s -> status = s).execute(LocalServer.URL + "/live"));
		// Closed only after the second lookup, so both listeners are counted.
		first.close();
		second.close();
		assertEquals(before + 2, status.getCurrentListeners());
		assertEquals(1, status.getStatus());
		assertEquals(32, status.getBitrate());
		assertEquals("Agha Jorje - Night Radio Live", status.getStreamTitle());

		// Port 1 on the local host is expected to refuse the connection, so the lookup fails.
		finish(new GetShoutcastMetadataTask(s -> status = s).execute("http://127.0.0.1:1/live"));
		assertSame(StreamStatus.empty(), status);
	}

	@Test
	public void metadataTaskHandsOnWhatTheRetrieverReads() throws Exception
	{
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio73255/dew.mp3");
		// The shadow retriever keys its metadata by data source, so the source is built from the
		// descriptor, offset and length of the same asset.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Agha Jorje");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Morning Songs");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
		// The task gets the AssetFileDescriptor itself and must report the three values registered
		// above.
		finish(new MetadataTask(i -> info = i).execute(afd));
		assertEquals("Agha Jorje", info.getArtist());
		assertEquals("Morning Songs", info.getAlbum());
		assertEquals("2016", info.getYear());
	}
}
