/*
 * Parses a SHOUTcast status page once into an immutable value. parse strips the markup and splits
 * the text into seven fields, and the constructor turns the first six into ints. Any malformed
 * page throws IllegalArgumentException, since NumberFormatException is a subclass of it.
 */
package com.teldelor.aghajorje;

/**
 * A SHOUTcast (v1) server's status, as its /7.html page gives it:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
final class StreamStatus {

	/**
	 * All counters are zero and the title is empty; callers test for it with ==, so there is only
	 * one instance.
	 */
	private static final StreamStatus EMPTY = new StreamStatus(new String[] { "0", "0", "0", "0", "0", "0", "" });

	private final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
	private final String streamTitle;

	private StreamStatus(String[] fields)
	{
		currentListeners = Integer.parseInt(fields[0].trim());
		status = Integer.parseInt(fields[1].trim());
		peakListeners = Integer.parseInt(fields[2].trim());
		maxListeners = Integer.parseInt(fields[3].trim());
		uniqueListeners = Integer.parseInt(fields[4].trim());
		bitrate = Integer.parseInt(fields[5].trim());
		streamTitle = fields[6];
	}

	/** The shared "no status" value; compared by reference. */
	static StreamStatus empty()
	{
		return EMPTY;
	}

	/** Parses a /7.html page; the title comes last and may hold commas. */
	static StreamStatus parse(String page)
	{
		// "<body>3,1,10,100,5,128,Song, Part 2</body>" becomes "3,1,10,100,5,128,Song, Part 2".
		// The limit of 7 keeps "Song, Part 2" as one title.
		String body = page.replaceAll("<[^>]*>", "").trim();
		String[] fields = body.split(",", 7);
		if (fields.length < 7)
			throw new IllegalArgumentException("Not a status page: " + body);
		return new StreamStatus(fields);
	}

	String getStreamTitle()
	{
		return streamTitle;
	}

	/** 1 while the stream is on the air, 0 when it is not. */
	int getStatus()
	{
		return status;
	}

	int getCurrentListeners()
	{
		return currentListeners;
	}

	int getUniqueListeners()
	{
		return uniqueListeners;
	}

	int getPeakListeners()
	{
		return peakListeners;
	}

	int getMaxListeners()
	{
		return maxListeners;
	}

	/** In kbit/s. */
	int getBitrate()
	{
		return bitrate;
	}
}
