/*
 * Fetches a stream host's status page on a worker thread and parses it into a StreamStatus for the
 * callback on the UI thread; any failure becomes the empty status.
 */
package com.teldelor.aghajorje;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up a live stream's status on its SHOUTcast server: the /7.html page of the stream's
 * host. Delivers StreamStatus.empty() when the page cannot be had or read.
 */
final class GetShoutcastMetadataTask extends AsyncTask<String, Void, StreamStatus> implements TrackInfoTask {

	private MetadataCallback2 callback;

	GetShoutcastMetadataTask(MetadataCallback2 callback)
	{
		this.callback = callback;
	}

	@Override
	protected StreamStatus doInBackground(String... uris)
	{
		try
		{
			URL stream = new URL(uris[0]);
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			// SHOUTcast v1 servers answer with the status page only to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream())
			{
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Stops once at least 8192 bytes are held; the size is checked before each write,
				// so the last chunk can push the page up to 1023 bytes past that.
				for (int n; (n = in.read(buffer)) > 0 && page.size() < 8192; )
					page.write(buffer, 0, n);
				return StreamStatus.parse(page.toString("UTF-8"));
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			return StreamStatus.empty();
		}
	}

	@Override
	protected void onCancelled()
	{
		// Drops the reference so a cancelled task no longer holds the callback.
		callback = null;
	}

	@Override
	protected void onPostExecute(StreamStatus status)
	{
		if (!isCancelled() && callback != null)
			callback.onMetadataReceived(status);
	}
}
