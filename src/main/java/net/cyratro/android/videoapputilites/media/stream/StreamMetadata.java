package net.cyratro.android.videoapputilites.media.stream;

import java.io.Serializable;

/**
 * What is known of the video a StreamCollection plays (StreamCollection.result).
 */
public class StreamMetadata implements Serializable {

	/**
	 * Any field may be null; readers must allow for that.
	 */
	public String title = null;
	public String description = null;
	public String thumbnail = null;

	/**
	 * The file name MainActivity gives the player and the cast session; none when null or empty.
	 */
	public String fileName = null;

	/**
	 * The image MainActivity sends with a cast stream, before its other image choices.
	 */
	public String image = null;
}
