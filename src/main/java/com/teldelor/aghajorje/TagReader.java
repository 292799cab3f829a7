/*
 * Reads an ID3v2 tag. read checks the 10-byte header, loads the whole tag by its size, then walks
 * the frames and decodes text with text(). getText searches the {id, text} pairs collected in
 * items. Without the ID3 marker, read returns an empty TagData after consuming 10 bytes.
 */
package com.teldelor.aghajorje;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the ID3v2 (2.3 and 2.4) tag at the start of an MP3 stream: title, artist, album and
 * comment into TagData's fields, and every text frame as {frame id, text} into its items.
 */
final class TagReader {

	TagData read(InputStream stream) throws IOException
	{
		TagData tags = new TagData(this, (byte) 0);
		DataInputStream in = new DataInputStream(stream);
		byte[] header = new byte[10];
		in.readFully(header);
		if (header[0] != 'I' || header[1] != 'D' || header[2] != '3')
			return tags;
		int version = header[3];
		byte[] tag = new byte[syncsafe(header, 6)];
		in.readFully(tag);
		// Each frame has a 4-byte id, a 4-byte size and 2 flag bytes. A zero byte where an id
		// should begin marks padding and ends the walk.
		for (int pos = 0; pos + 10 <= tag.length && tag[pos] != 0; )
		{
			String id = new String(tag, pos, 4, StandardCharsets.ISO_8859_1);
			// Version 4 sizes are syncsafe, version 3 sizes plain big-endian: bytes 00 00 02 01
			// give 257 and 513 respectively.
			int size = version >= 4 ? syncsafe(tag, pos + 4) : ((tag[pos + 4] & 0xff) << 24) | ((tag[pos + 5] & 0xff) << 16) | ((tag[pos + 6] & 0xff) << 8) | (tag[pos + 7] & 0xff);
			int start = pos + 10;
			pos = start + size;
			if (size <= 0 || pos > tag.length)
				break;
			if (id.startsWith("T"))
			{
				String text = text(tag, start + 1, size - 1, tag[start]);
				tags.items.add(new String[] { id, text });
				if (id.equals("TIT2"))
					tags.title = text;
				else if (id.equals("TPE1"))
					tags.artist = text;
				else if (id.equals("TALB"))
					tags.album = text;
			}
			else if (id.equals("COMM") && size > 4)
			{
				// Encoding, language, a short description ending in a terminator, then the text.
				String all = text(tag, start + 4, size - 4, tag[start]);
				// The text after the first NUL is the comment. Without a NUL, indexOf gives -1 and
				// the whole text is kept.
				tags.comment = all.substring(all.indexOf('\0') + 1);
			}
		}
		return tags;
	}

	/** The text of a frame in items, "" when the tag has none: "TYER" (2.3) or "TDRC" (2.4) for the year. */
	String getText(TagData tags, String... frameIds)
	{
		for (Object item : tags.items)
			for (String id : frameIds)
				if (((String[]) item)[0].equals(id))
					return ((String[]) item)[1];
		return "";
	}

	private static int syncsafe(byte[] b, int at)
	{
		return ((b[at] & 0x7f) << 21) | ((b[at + 1] & 0x7f) << 14) | ((b[at + 2] & 0x7f) << 7) | (b[at + 3] & 0x7f);
	}

	private static String text(byte[] b, int at, int length, byte encoding)
	{
		// 1 is UTF-16 with a byte-order mark, 2 UTF-16 big-endian, 3 UTF-8, and anything else
		// ISO-8859-1.
		Charset charset = encoding == 1 ? StandardCharsets.UTF_16 : encoding == 2 ? StandardCharsets.UTF_16BE : encoding == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
		String text = new String(b, at, length, charset);
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == '\0')
			end--;
		return text.substring(0, end);
	}
}
