package net.cyratro.android.videoapputilites.media;

import java.io.Serializable;

import net.cyratro.android.videoapputilites.hls.HlsParser;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;
import net.cyratro.android.videoapputilites.provider.vk.VkVideoProvider;
import net.cyratro.android.videoapputilites.util.UrlUtils;

/**
 * A media source. It has a url, title and description.
 */
public final class VideoSource implements Serializable {

	protected String title;
	protected String description;
	protected String url;
	
	public StreamCollection streams = null;

	public boolean ready = false;
	
	public int position;
	
	/**
	 * If title is null and streams are available then streams title will be returned.
	 */
	public final String getTitle() {
		String value = title;
		if (value == null && streams != null && streams.result != null) {
			value = streams.result.title;
		}
		return value;
	}

	public final void setTitle(String value) {
		title = value;
	}
	
	/**
	 * If description is null and streams are available then streams description will be returned.
	 */
	public final String getDescription() {
		String value = description;
		if (value == null && streams != null && streams.result != null) {
			value = streams.result.description;
		}
		return value;
	}
	
	public final void setDescription(String value) {
		description = value;
	}
	
	public final String getUrl() {
		return url;
	}

	public final void setUrl(String value) {
		url = value;
	}
	
	/**
	 * Splitting on a regex-escaped pipe; an input with no pipe yields one link, and trailing empty
	 * segments are dropped by String.split.
	 */
	public final void parseUrls(String pipeSeparated) {
		String[] links = pipeSeparated.split("\\|");
		addSources(links, null, null);
	}
	
	public final void addSources(String[] links, String title, String description) {
		// Replaces any earlier collection, so calling this twice discards streams added before.
		this.streams = new StreamCollection();
		this.streams.result.description = description;
		this.streams.result.title = title;
		boolean hasVk = false;
		
		for (int si = 0; si < links.length; si++) {
			// The url field is overwritten on each pass, so after the loop it holds the last link.
			url = links[si];
			String extension = UrlUtils.extension(url).toLowerCase();
			if ("m3u8".equals(extension)) {
				// An m3u8 link is expanded into its variant streams; a null parse result adds
				// nothing.
				StreamCollection urls = HlsParser.parseInto(url, true, null);
				if (urls != null) {
					streams.addStreams(urls);
				}
			}
			else {
				Integer quality = UrlUtils.parseResolution(url);
				// we will pick info Vk Html5 urls in the end
				if (!hasVk) {
					hasVk = VkVideoProvider.isVkVideoUrl(url);
				}
				// Parsed resolution is passed as both height and bitrate, so sorting by bitrate
				// orders these by resolution; it may be null.
				this.streams.addStream(url, StreamType.HTML5, quality, quality);
			}
		}
		
		// Runs once after all links are added, however many Vk links were seen.
		if (hasVk) {
			VkVideoProvider.addHtml5Sources(streams);
		}
		
		// Sorting last so HLS and Vk additions are ordered together with the plain links.
		streams.sortStreams();
	}
}
