/*
 * Describes one stream: url, type, optional width, height and bitrate, a name, a priority and an
 * optional HLS stream.
 */
package net.cyratro.android.videoapputilites.media.stream;

import java.io.Serializable;

import net.cyratro.android.videoapputilites.hls.HlsStream;

/**
 * A media stream: url, type and quality
 */
public final class StreamInfo implements Serializable {

	/**
	 * StreamCollection sorts by this declaration order, so reordering the constants changes which
	 * type comes first. toString returns the lowercase label.
	 */
	public static enum StreamType {
		MP4("mp4"),
		HTML5("html5"),
		VK_FLV("vk_flv"),
		VK("vk"),
		HLS("hls"),
		DASH("dash"),
		YOUTUBE("youtube");

		private final String label;
		private StreamType(String value) { label = value; }
		@Override public String toString() { return label; }
	}

	public String name = null;

	public String url = null;

	/**
	 * Neither constructor sets this, so it stays zero unless it is assigned.
	 */
	public int priority = 0;

	public StreamType type = null;

	public Integer width = null;
	public Integer height = null;

	public Integer bitrate = null;

	public HlsStream hlsStream = null;

	/**
	 * This form leaves width and name null.
	 */
	public StreamInfo(String streamUrl, StreamType kind, Integer heightPixels, Integer bitrateValue) {
		this.url = streamUrl;
		this.type = kind;
		this.width = null;
		this.height = heightPixels;
		this.bitrate = bitrateValue;
		this.name = null;
	}

	public StreamInfo(String streamUrl, StreamType kind, Integer widthPixels, Integer heightPixels, Integer bitrateValue, String streamName) {
		this.url = streamUrl;
		this.type = kind;
		this.width = widthPixels;
		this.height = heightPixels;
		this.bitrate = bitrateValue;
		this.name = streamName;
	}
}
