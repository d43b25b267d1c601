/*
 * Holds one key and one value string about a stream; StreamCollection keeps a list of these.
 */
package net.cyratro.android.videoapputilites.media.stream;

import java.io.Serializable;

/**
 * Various info about a stream.
 *
 */
public final class StreamPair implements Serializable {

	public String key = null;
	public String value = null;

	public StreamPair(String k, String v) {
		this.key = k;
		this.value = v;
	}
}
