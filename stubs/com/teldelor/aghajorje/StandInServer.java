package com.teldelor.aghajorje;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the album's web and radio server, which cannot be had here. A small HTTP server
 * on 127.0.0.1 that serves:
 *   /tracks/NAME  the files of a folder as audio/mpeg, with byte ranges;
 *   /live         an endless live stream that loops live.mp3 of that folder at its bit rate;
 *   /7.html       the SHOUTcast v1 status of that live stream: listeners connected now, peak,
 *                 maximum and unique listeners, bit rate and title, all counted here;
 *   anything else 404.
 * Run: java -cp target/classes com.teldelor.aghajorje.StandInServer [port] [folder]
 */
public final class StandInServer {

	/**
	 * The limit is only reported in the status page: serveLive admits any number of listeners,
	 * whereas a SHOUTcast server turns new listeners away once it is full.
	 */
	private static final int MAX_LISTENERS = 32;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final File folder;
	private final ServerSocket socket;
	private final byte[] liveAudio;
	private final int liveBitrate;
	private final String liveTitle;
	private final Set<String> uniqueListeners = new HashSet<String>();
	private int currentListeners;
	private int peakListeners;

	public StandInServer(int port, File folder) throws IOException
	{
		this.folder = folder;
		byte[] live = Files.readAllBytes(new File(folder, "live.mp3").toPath());
		TagReader reader = new TagReader();
		java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(live);
		TagData tags = reader.read(in);
		// The audio starts where the reader stopped, right after the ID3 tag.
		int tagSize = live[0] == 'I' ? live.length - in.available() : 0;
		liveAudio = java.util.Arrays.copyOfRange(live, tagSize, live.length);
		liveBitrate = bitrate(liveAudio);
		liveTitle = tags.artist + " - " + tags.title;
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		StandInServer server = new StandInServer(port, new File(args.length > 1 ? args[1] : "stubs/tracks"));
		System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
		server.run();
	}

	/** Serves in a background thread until stop(). */
	public StandInServer start()
	{
		Thread thread = new Thread(this::run, "stand-in server");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() throws IOException
	{
		socket.close();
	}

	private void run()
	{
		while (!socket.isClosed())
		{
			try
			{
				Socket client = socket.accept();
				Thread thread = new Thread(() -> serve(client), "stand-in client");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private void serve(Socket client)
	{
		try (Socket c = client)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
			String request = in.readLine();
			String range = null;
			for (String line; (line = in.readLine()) != null && !line.isEmpty(); )
				if (line.toLowerCase().startsWith("range:"))
					range = line.substring(6).trim();
			String path = request == null ? "" : request.split(" ")[1];
			OutputStream out = c.getOutputStream();
			if (path.startsWith("/tracks/") && !path.contains(".."))
				serveFile(out, new File(folder, path.substring(8)), range);
			else if (path.equals("/live"))
				serveLive(out, c.getInetAddress().getHostAddress());
			else if (path.equals("/7.html"))
				serveStatus(out);
			else
				head(out, "404 Not Found", "text/plain", 0, "");
		}
		catch (IOException e)
		{
			// the client went away
		}
	}

	private void serveFile(OutputStream out, File file, String range) throws IOException
	{
		if (!file.isFile())
		{
			head(out, "404 Not Found", "text/plain", 0, "");
			return;
		}
		long length = file.length(), from = 0, to = length - 1;
		Matcher m = range == null ? null : RANGE.matcher(range);
		boolean partial = m != null && m.matches();
		if (partial)
		{
			if (!m.group(1).isEmpty())
				from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty())
				to = Math.min(Long.parseLong(m.group(2)), length - 1);
			if (m.group(1).isEmpty())
				from = length - Long.parseLong(m.group(2));
		}
		head(out, partial ? "206 Partial Content" : "200 OK", "audio/mpeg", to - from + 1,
				"Accept-Ranges: bytes\r\n" + (partial ? "Content-Range: bytes " + from + "-" + to + "/" + length + "\r\n" : ""));
		try (InputStream in = new FileInputStream(file))
		{
			in.skip(from);
			byte[] buffer = new byte[8192];
			for (long left = to - from + 1; left > 0; )
			{
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0)
					break;
				out.write(buffer, 0, n);
				left -= n;
			}
		}
	}

	private void serveLive(OutputStream out, String listener) throws IOException
	{
		synchronized (this)
		{
			currentListeners++;
			peakListeners = Math.max(peakListeners, currentListeners);
			uniqueListeners.add(listener);
		}
		try
		{
			// The reply opens with an HTTP/1.0 status line, where a SHOUTcast v1 server answers
			// ICY 200 OK. An Icy-MetaData request header is ignored, so no in-stream title
			// metadata is ever sent, unlike SHOUTcast, which interleaves it when a client asks for
			// it.
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + liveTitle + "\r\nicy-br: " + liveBitrate + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			// A quarter of a second of audio at a time, at the stream's bit rate.
			int chunk = liveBitrate * 1000 / 8 / 4;
			for (int at = 0; !socket.isClosed(); at = (at + chunk) % liveAudio.length)
			{
				out.write(liveAudio, at, Math.min(chunk, liveAudio.length - at));
				out.flush();
				Thread.sleep(250);
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			synchronized (this)
			{
				currentListeners--;
			}
		}
	}

	private void serveStatus(OutputStream out) throws IOException
	{
		String body;
		synchronized (this)
		{
			// The second field, the stream status, is fixed at 1 here, while SHOUTcast sets it
			// from whether a source is connected. The title is the live file's ID3 artist and
			// title and never changes.
			body = "<html><body>" + currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + uniqueListeners.size() + "," + liveBitrate + "," + liveTitle + "</body></html>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		head(out, "200 OK", "text/html", bytes.length, "");
		out.write(bytes);
	}

	private static void head(OutputStream out, String status, String type, long length, String more) throws IOException
	{
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length + "\r\n" + more + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The bit rate in kbit/s of the first MPEG audio layer III frame. */
	private static int bitrate(byte[] audio)
	{
		int[] mpeg1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int[] mpeg2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
		for (int i = 0; i + 2 < audio.length; i++)
			if ((audio[i] & 0xff) == 0xff && (audio[i + 1] & 0xe0) == 0xe0)
			{
				int index = (audio[i + 2] & 0xf0) >> 4;
				return ((audio[i + 1] & 0x18) == 0x18 ? mpeg1 : mpeg2)[index];
			}
		return 0;
	}
}
