package net.cyratro.android.videoapputilites.media.source;

/**
 * Kinds of VideoResult (its linkType), as MainActivity.onResultSelected branches on them.
 * Several names share one kind: a single video is DEFAULT, SINGLE_LINK, VIDEO or MEDIA_DIRECT
 * (getSingleLink and the getters' fallback need SINGLE_LINK), a playlist of episodes is SECTION or
 * PLAYLIST, and a channel of seasons is CHANNEL.
 */
public final class MediaKind {

	public static final int DEFAULT = 0;
	/**
	 * The aliases share the value 0, so one switch cannot list both DEFAULT and SINGLE_LINK as
	 * cases; Java rejects duplicate labels.
	 */
	public static final int SINGLE_LINK = DEFAULT;
	public static final int VIDEO = DEFAULT;
	public static final int MEDIA_DIRECT = DEFAULT;

	public static final int SECTION = 1;
	public static final int PLAYLIST = SECTION;

	/**
	 * A channel is the only kind that holds seasons rather than episodes.
	 */
	public static final int CHANNEL = 2;
}
