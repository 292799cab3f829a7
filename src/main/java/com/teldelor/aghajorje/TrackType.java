/*
 * Codes map to constants only through fromCode. It scans all values and throws
 * IllegalArgumentException on an unknown or null code. PlaylistFile stores name() instead, so
 * saved files hold "ASSET" while the arrays hold "asset".
 */
package com.teldelor.aghajorje;

/**
 * The kind of a track, from its code in the Audio732NN_track_types arrays: "asset" is a file
 * bundled under assets/&lt;playlist folder&gt;/, "url" a file on a web server, "stream" a live stream.
 */
enum TrackType {
	ASSET("asset"), URL("url"), LIVE_STREAM("stream");

	final String code;

	TrackType(String code)
	{
		this.code = code;
	}

	static TrackType fromCode(String code)
	{
		for (TrackType type : values())
			if (type.code.equals(code))
				return type;
		throw new IllegalArgumentException("Unknown track type '" + code + "'");
	}

	boolean isLiveStream()
	{
		return this == LIVE_STREAM;
	}

	/** A local track is already on the device, so it is never downloaded into the cache. */
	boolean isLocal()
	{
		return this == ASSET;
	}
}
