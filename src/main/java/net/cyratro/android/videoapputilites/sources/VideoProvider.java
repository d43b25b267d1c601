package net.cyratro.android.videoapputilites.sources;

import java.util.List;

import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;

/**
 * Contract implemented by each supported video host.
 *
 * The match predicates tell the registry which source handles a URL; the
 * operations fetch and parse it. Most providers extend
 * {@link VideoSourceBase}.
 *
 * @see VideoSourceBase
 * @see VideoSourceRegistry
 */
public interface VideoProvider {

    // ---- URL pattern matching -------------------------------------------

    /**
     * @return {@code true} if this provider claims ownership of the given URL.
     *     Used by {@link VideoSourceRegistry#resolveVideo}.
     */
    boolean matchesUrl(String url);

    /**
     * @return {@code true} if {@code url} matches this provider's embed
     *     patterns. Used by {@link VideoSourceRegistry#findSource}.
     */
    boolean matchesEmbed(String url);

    /**
     * @return {@code true} if {@code url} matches this provider's iframe
     *     patterns.
     */
    boolean matchesIframe(String url);

    /**
     * @return {@code true} if {@code url} matches this provider's player
     *     patterns.
     */
    boolean matchesPlayer(String url);

    /**
     * @return {@code true} if {@code url} matches this provider's download
     *     patterns.
     */
    boolean matchesDownload(String url);

    // ---- Operations -----------------------------------------------------

    /**
     * Fetch and parse the stream collection for {@code url}.
     *
     * @param url any URL recognised by
     *     {@link #matchesIframe(String)}
     * @return the collection, or {@code null} when nothing could be
     *     fetched
     */
    StreamCollection getInfo(String url);

    /**
     * Resolve {@code url} to a {@link VideoResult}.
     *
     * @param url any URL recognised by
     *     {@link #matchesIframe(String)}
     * @return the resolved result, or {@code null} when nothing could be
     *     fetched
     */
    VideoResult getDirectVideo(String url);

    /**
     * Enumerate the playlist that {@code url} points at.
     *
     * @param url any URL recognised by
     *     {@link #matchesPlayer(String)}
     * @return the groups, or {@code null} when this provider doesn't
     *     expose playlists
     */
    List<VideoGroup> getPlaylist(String url);

    /**
     * Return the list of video links exposed by the given URL.
     *
     * @param url any URL recognised by
     *     {@link #matchesDownload(String)}
     * @return the links, or {@code null} when this provider doesn't
     *     expose them
     */
    List<VideoSource> getClips(String url);

    /**
     * Fetch and parse {@code url} into a populated
     * {@link ResultCollector}.
     *
     * @param url any URL recognised by
     *     {@link #matchesUrl(String)}
     * @return the populated collector, or {@code null} when nothing could
     *     be fetched
     */
    ResultCollector getVideoDetails(String url);

    /**
     * Build a {@link VideoResult} for the given URL, or {@code null} when
     * the provider doesn't support it.
     */
    VideoResult getDefaultVideo(String url);

    /**
     * Parse already-fetched page text {@code html} into a populated
     * {@link ResultCollector}, without any HTTP request.
     *
     * @param html the raw response body
     * @return the populated collector
     */
    ResultCollector parseVideoDetails(String html);
}
