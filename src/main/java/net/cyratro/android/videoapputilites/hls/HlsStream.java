package net.cyratro.android.videoapputilites.hls;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Models an (HTTP) Live Streaming response
 */
public final class HlsStream implements Serializable
{
    /**
     * Stream URL
     */
    public String url;

    /**
     * Is the stream a master playlist?
     */
    public boolean master = false;

    /**
     * Is the stream live?
     */
    public boolean live = false;

    /**
     * Stream attributes
     */
    public HlsAttributes attributes = null;

    /**
     * Child variants
     */
    public ArrayList<HlsStream> variants = null;
}
