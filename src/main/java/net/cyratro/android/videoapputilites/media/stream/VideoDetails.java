package net.cyratro.android.videoapputilites.media.stream;

/**
 * Metadata with the player values a provider page gives (VK, Vimeo).
 */
public final class VideoDetails extends StreamMetadata {

	/**
	 * All fields default to null or 0 until a parser sets them.
	 */
	public String host = null;
	public String uid = null;
	public String vtag = null;
	public int maxHd = 0;
	public String author = null;
}
