package net.cyratro.android.videoapputilites.util;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;

public final class UrlUtils
{
	/**
	 * Given a URL, return the file name portion
	 */
	public static String fileName(String url, boolean keepExtension)
	{
		// If we're dealing with an empty URL, nope
		if (TextUtils.isEmpty(url))
			return null;

		// Chop the query string, if present
		int qsIndex = url.indexOf("?");
		// The query is cut before the slash search, so slashes in it do not affect the name. For
		// example, a/b/c.mp4?x=1 gives c.mp4, or c without the extension.
		if (qsIndex != -1)
			url = url.substring(0, qsIndex);

		// Chop everything until the last slash
		int lastSlashIndex = url.lastIndexOf("/");
		if (-1 != lastSlashIndex)
			url = url.substring(lastSlashIndex + 1);

		// Chop extension, if required
		if (!keepExtension)
		{
			final int extIndex = url.lastIndexOf(".");
			if (-1 != extIndex)
				url = url.substring(0, extIndex);
		}

		// Return the computed file name
		return url;
	}

	/**
	 * Return the extension of the given URL, or an empty string
	 */
	public static String extension(String url)
	{
		// Chop the query string, if present
		int qsIndex = url.indexOf("?");
		if (qsIndex != -1)
			url = url.substring(0, qsIndex);

		// Extract extension
		final int extIndex = url.lastIndexOf(".");
		// For example, v.m3u8?t=1 gives m3u8, and a URL with no dot in its last part gives the
		// empty string.
		if (-1 == extIndex || extIndex < url.lastIndexOf("/"))
			return "";
		return url.substring(extIndex + 1);
	}

	/**
	 * 	Extract a three-digit resolution from a URL ending in ".NNN.mp4"
	 */
	public static Integer parseResolution(String url)
	{
		// Takes the first match, so clip.720.mp4 gives 720. Returns null when there is none.
		Matcher m = Pattern.compile("\\.(\\d{3})\\.mp4", Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(url);
		if (m.find())
			return Integer.parseInt(m.group(1));
		return null;
	}

	/**
	 * Parse the host name from a given URL
	 */
	public static String host(String url)
	{
		try
		{
			final URL theUrl = new URL(url);
			final String host = theUrl.getHost();
			return host;
		}
		catch (MalformedURLException e)
		{
			// Malformed input yields an empty host rather than an exception.
			return "";
		}
	}

	/**
	 * Is the given URL reachable?
	 */
	public static boolean isReachable(String url)
	{
		// Only an exact 200 counts, so redirects and other 2xx codes do not.
		return (responseCode(url) == HttpURLConnection.HTTP_OK);
	}

	/**
	 * Return the response code for a given URL
	 */
	public static int responseCode(String url)
	{
		// Stays 0 when the request throws, so isReachable is false on network errors.
		int resultCode = 0;
		final RequestConfig config = new RequestConfig();
		try
		{
			resultCode = HttpHelper.fetchHead(url, config).statusCode;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return resultCode;
	}

	private static final char[] HEX_DIGITS =
	{
		'0', '1', '2', '3',
		'4', '5', '6', '7',
		'8', '9', 'A', 'B',
		'C', 'D', 'E', 'F'
	};
}
