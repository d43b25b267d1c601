package net.cyratro.android.videoapputilites.hls;

import java.io.Serializable;

/**
 * Attributes of one #EXT-X-STREAM-INF variant; each stays null when the tag lacks it
 */
public final class HlsAttributes implements Serializable
{
    /**
     * BANDWIDTH, in bits per second as HLS defines it.
     */
    public Integer bandwidth = null;

    /**
     * Resolution as written, e.g. 1280x720, with its width and height
     */
    public String resolution = null;
    /**
     * For "1280x720", width is 1280 and height is 720.
     */
    public Integer width = null;
    public Integer height = null;

    public String codecs = null;
    public String audio = null;
    public String video = null;
    public String subtitles = null;
    /**
     * The CLOSED-CAPTIONS attribute.
     */
    public String closedCaptions = null;
    public String name = null;
}
