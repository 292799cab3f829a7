/*
 * Opens an HTTP connection to a track, reads its tags with TagReader on a worker thread, and
 * builds a TrackInfo for the listener on the UI thread.
 */
package com.teldelor.aghajorje;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads the ID3 tags at the start of a track on a web server. Delivers TrackInfo.empty() when they cannot be read. */
final class LoadTrackTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {

	private TrackInfoListener2 listener;

	LoadTrackTask(TrackInfoListener2 listener)
	{
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... uris)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(uris[0]).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream())
			{
				TagReader reader = new TagReader();
				TagData tags = reader.read(in);
				// Title, artist and album come straight from the tag fields; the year is looked up
				// by the frame ids TYER and TDRC.
				return new MetadataBuilder().setTitle(tags.title).setArtist(tags.artist).setAlbum(tags.album).setYear(reader.getText(tags, "TYER", "TDRC")).build();
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			return TrackInfo.empty();
		}
	}

	@Override
	protected void onCancelled()
	{
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackInfo info)
	{
		if (!isCancelled() && listener != null)
			listener.onTrackInfoReceived(info);
	}
}
