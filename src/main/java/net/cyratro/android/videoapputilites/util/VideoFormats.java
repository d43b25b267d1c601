package net.cyratro.android.videoapputilites.util;

public final class VideoFormats
{
	private static String[] ALL_FORMATS =
		{ "m4v", "mp4", "ogg", "ogv", "mpeg", "webm", "m3u8" };

	/**
	 * The same list as ALL_FORMATS without m3u8, the HLS playlist extension.
	 */
	private static String[] PROGRESSIVE_FORMATS =
		{ "m4v", "mp4", "ogg", "ogv", "mpeg", "webm" };

	/**
	 * Does the given URL have a supported video extension?
	 */
	public static boolean isSupported(final String url)
	{
		return matchesExtension(url, ALL_FORMATS);
	}

	/**
	 * Does the given URL have a progressive (non-HLS) video extension?
	 */
	public static boolean isProgressive(final String url)
	{
		return matchesExtension(url, PROGRESSIVE_FORMATS);
	}

	/**
	 * Does the given resource have one of the given extensions?
	 */
	private static boolean matchesExtension(final String url, String[] values)
	{
		// The query string is removed first and the match ignores case, so MP4 and mp4 both match.
		final String extension = UrlUtils.extension(url);
		for (final String value : values)
			if (extension.equalsIgnoreCase(value))
				return true;
		return false;
	}
}
