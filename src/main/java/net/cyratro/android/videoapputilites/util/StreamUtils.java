/*
 * Reads an input stream to its end into a string.
 */
package net.cyratro.android.videoapputilites.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils
{
	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readString(final InputStream input) throws IOException
	{
		// The finally block closes the stream even when a read throws, so the caller hands over
		// ownership of it.
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// A read can return fewer than 8192 bytes, so only count bytes are copied each time;
			// -1 marks the end.
			while ((count = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, count);
			}
			return output.toString("UTF-8");
		}
		finally
		{
			input.close();
		}
	}
}
