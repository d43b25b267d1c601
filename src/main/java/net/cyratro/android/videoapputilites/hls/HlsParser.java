/*
 * Fetches an HLS playlist over HTTP and turns it into a sorted StreamCollection. parseInto calls
 * parsePlaylist, which fetches the text and treats it as a master playlist when it holds a variant
 * tag. For a master playlist it pairs each variant's attribute line with the URI on the next line,
 * resolving relative URIs against the playlist URL, and parseAttributes reads the fields of each
 * attribute line. With rejectWrongExtension set, each variant is fetched and parsed in turn and is
 * dropped if that fails. The playlist's own URL is added as a stream, then one stream per variant,
 * and the whole collection is sorted.
 */
package net.cyratro.android.videoapputilites.hls;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;

public final class HlsParser
{
	/**
	 * Builds a fresh collection and keeps variants unfetched.
	 */
	public static StreamCollection parse(final String url)
	{
		return parseInto(url, false, null);
	}

	/**
	 * Adds to the given collection, or to a new one when null; if the playlist can't be fetched or
	 * parsed, the collection comes back untouched and unsorted.
	 */
	public static StreamCollection parseInto(final String url, final boolean rejectWrongExtension, StreamCollection streams)
	{
		if (null == streams)
			streams = new StreamCollection();

		// Parse stream
		final HlsStream stream = parsePlaylist(url, rejectWrongExtension);

		// Check result
		if (null == stream)
			return streams;

		// Add default stream
		{
			// The playlist URL itself is always added, before any variants and whether or not it
			// is a master.
			final StreamInfo hlsInfo = new StreamInfo(url, StreamInfo.StreamType.HLS, Integer.valueOf(99999), Integer.valueOf(99999));
			hlsInfo.hlsStream = stream;
			streams.addStream(hlsInfo);
		}

		// Populate options
		if (stream.master && (null != stream.variants) && (stream.variants.size() > 0))
		{
			for (int i = 0; i < stream.variants.size(); ++i)
			{
				final HlsStream option = stream.variants.get(i);
				// Both branches of parsePlaylist set attributes on every variant, so
				// option.attributes is non-null here.
				final StreamInfo hlsInfo = new StreamInfo(option.url, StreamInfo.StreamType.HLS, option.attributes.width, option.attributes.height, option.attributes.height, option.attributes.name);
				hlsInfo.hlsStream = option;
				streams.addStream(hlsInfo);
			}
		}

		// Sort all streams
		streams.sortStreams();

		// Return info
		return streams;
	}

	/**
	 * Fetch and parse an M3U8 playlist
	 *
	 * @param url HLS Playlist
	 * @return Info about the stream
	 */
	public static HlsStream parsePlaylist(final String url, final boolean rejectWrongExtension)
	{
		final HlsStream result = new HlsStream();

		try
		{
			// Fetch the playlist
			final RequestConfig config = new RequestConfig();
			// A null body makes the whole parse return null.
			final String data = HttpHelper.fetch(url, config);

			// Return if no response
			if (null == data)
				return null;

			// Populate response
			result.url = url;
			// One variant tag anywhere in the text is enough to mark the playlist as master.
			result.master = (data == null) ? false : data.contains("#EXT-X-STREAM-INF:");

			// Process master playlist
			if (result.master)
			{
				// Group 1 is the attribute list after the tag. Group 2 is the next non-empty line,
				// which holds the variant URI; the last URI may end the file without a line break.
				final Pattern pattern = Pattern.compile(
				 "#EXT-X-STREAM-INF:([^\\n\\r]+)\\s*" +
				 "[\\n\\r]+([^\\n\\r$]+)(?:[\\n\\r]|$)",
					Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE
				);
				final Matcher matcher = pattern.matcher(data);

				result.variants = new ArrayList<HlsStream>();

				int begin = 0;
				final URL baseUrl = new URL(result.url);
				// Each search resumes where the last match ended, so a URI line is not read again
				// as part of the next match.
				for (; matcher.find(begin); begin = matcher.end(0))
				{
					final String optionUrl = matcher.group(2);
					final String optionUrlNormal = (optionUrl.startsWith("http://") || optionUrl.startsWith("https://")) ? optionUrl : new URL(baseUrl, optionUrl).toString();
					final HlsStream option;
					if (rejectWrongExtension)
					{
						// The recursive call sets this variant's own master and live flags from
						// its fetched content.
						option = parsePlaylist(optionUrlNormal, true);
						// a variant that cannot be fetched is left out
						if (option == null)
							continue;
						// A fetched variant carries no attributes of its own, so the ones from the
						// master's tag line are attached.
						option.attributes = parseAttributes(matcher.group(1));
					}
					else
					{
						// Unfetched variants are assumed to be plain, non-live playlists.
						option = new HlsStream();
						option.attributes = parseAttributes(matcher.group(1));
						option.master = false;
						option.live = false;
						option.url = optionUrlNormal;
					}
					// The master counts as live if any variant is; without fetching, this stays
					// false.
					result.live = (result.live || option.live);
					result.variants.add(option);
				}
			}
			else
			{
				// A media playlist is live unless it contains the end-list tag.
				result.live = !data.contains("#EXT-X-ENDLIST");
			}
		}
		catch (Exception e)
		{
			// Any failure here, including a bad URL or an attribute number that doesn't parse,
			// discards the whole playlist. A failed variant fetch is different: it is caught in
			// the recursive call and only skips that variant.
			e.printStackTrace();
			return null;
		}

		return result;
	}

	/**
	 * Each field is searched for on its own, and fields not found keep the HlsAttributes defaults.
	 * A value must end at a comma or at the end of the line, e.g.
	 * BANDWIDTH=1280000,RESOLUTION=1280x720 gives bandwidth 1280000, resolution "1280x720", width
	 * 1280 and height 720.
	 */
	private static HlsAttributes parseAttributes(final String data)
	{
		HlsAttributes result = new HlsAttributes();

		// Bandwidth
		{
			// A value too large for an int throws NumberFormatException, which fails the whole
			// parsePlaylist call.
			Pattern pattern = Pattern.compile("BANDWIDTH=(\\d+)(,|$)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(data);
			if (matcher.find())
				result.bandwidth = Integer.parseInt(matcher.group(1));
		}

		// Resolution
		{
			Pattern pattern = Pattern.compile("RESOLUTION=((\\d+)x(\\d+))(,|$)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(data);
			if (matcher.find())
			{
				result.resolution = matcher.group(1);
				result.width = Integer.parseInt(matcher.group(2));
				result.height = Integer.parseInt(matcher.group(3));
			}
		}

		// Codecs
		{
			// Quoted values must be non-empty and contain no quote character, or the field is left
			// unset.
			Pattern pattern = Pattern.compile("CODECS=\"([^\"]+)\"(,|$)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(data);
			if (matcher.find())
				result.codecs = matcher.group(1);
		}

		// Audio
		{
			Pattern pattern = Pattern.compile("AUDIO=\"([^\"]+)\"(,|$)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(data);
			if (matcher.find())
				result.audio = matcher.group(1);
		}

		// Video
		{
			Pattern pattern = Pattern.compile("VIDEO=\"([^\"]+)\"(,|$)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(data);
			if (matcher.find())
				result.video = matcher.group(1);
		}

		// Subtitles
		{
			Pattern pattern = Pattern.compile("SUBTITLES=\"([^\"]+)\"(,|$)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(data);
			if (matcher.find())
				result.subtitles = matcher.group(1);
		}

		// Closed captions
		{
			Pattern pattern = Pattern.compile("CLOSED-CAPTIONS=\"([^\"]+)\"(,|$)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(data);
			if (matcher.find())
				result.closedCaptions = matcher.group(1);
		}

		// Name
		{
			Pattern pattern = Pattern.compile("NAME=\"([^\"]+)\"(,|$)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(data);
			if (matcher.find())
				result.name = matcher.group(1);
		}

		return result;
	}
}
