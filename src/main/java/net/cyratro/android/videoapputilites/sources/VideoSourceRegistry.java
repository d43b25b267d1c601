package net.cyratro.android.videoapputilites.sources;

import java.util.ArrayList;
import java.util.List;

import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.extractor.amazon.AmazonCloudDriveExtractor;
import net.cyratro.android.videoapputilites.anidub.AnidubParser;
import net.cyratro.android.videoapputilites.moonwalk.MoonwalkParser;
import net.cyratro.android.videoapputilites.sources.providers.seasonvar.SeasonvarProvider;
import net.cyratro.android.videoapputilites.sources.providers.vimeo.VimeoProvider;
import net.cyratro.android.videoapputilites.provider.vk.VkVideoProvider;
import net.cyratro.android.videoapputilites.provider.youtube.YouTubeProvider;

/**
 * Central registry and dispatcher over the set of supported video-host
 * providers (seven fixed {@link VideoProvider} implementations).
 *
 * Each lookup normalizes the URL, then hands it to the first registered
 * source whose matching predicate accepts it. Callers that want a
 * particular provider can use {@link #findSource(String)}.
 */
public final class VideoSourceRegistry {

    /**
     * Lazy and not synchronized, so concurrent first calls could create separate instances.
     */
    private static VideoSourceRegistry instance;

    /** The full registered source list. Populated once in the constructor. */
    protected List<VideoProvider> sources = new ArrayList<>();

    /** Returns the lazily-initialised singleton. */
    public static VideoSourceRegistry getInstance() {
        if (instance == null) {
            instance = new VideoSourceRegistry();
        }
        return instance;
    }

    /**
     * Registration order is the match priority: every lookup returns the first source whose
     * predicate accepts the URL.
     */
    private VideoSourceRegistry() {
        sources.add(new YouTubeProvider());
        sources.add(new AnidubParser());
        sources.add(new VkVideoProvider());
        sources.add(new MoonwalkParser());
        sources.add(new SeasonvarProvider());
        sources.add(new VimeoProvider());
        sources.add(new AmazonCloudDriveExtractor());
    }

    /**
     * Finds the first source whose {@link VideoProvider#matchesUrl}
     * predicate accepts {@code url}. If {@code page} is non-null, it is
     * parsed through {@link VideoProvider#parseVideoDetails} (no fetch);
     * otherwise the URL is fetched via the source's
     * {@link VideoProvider#getVideoDetails}.
     *
     * @param url requested URL
     * @param page optional prefetched HTML body (skips the internal HTTP
     *     fetch when provided)
     * @return the populated {@link ResultCollector}, or {@code null} if
     *     no source claims {@code url}.
     */
    public final ResultCollector resolveVideo(String url, String page) {
        url = normalizeHost(url);
        for (VideoProvider src : sources) {
            if (src.matchesUrl(url)) {
                // With a prefetched page, only the URL choice matters; no request is made.
                return (page != null) ? src.parseVideoDetails(page) : src.getVideoDetails(url);
            }
        }
        return null;
    }

    /**
     * @return the first source whose {@link VideoProvider#matchesEmbed}
     *     predicate accepts {@code url}, or {@code null} if none do.
     */
    public final VideoProvider findSource(String url) {
        url = normalizeHost(url);

        for (VideoProvider src : sources) {
            if (src.matchesEmbed(url)) {
                return src;
            }
        }
        return null;
    }

    /**
     * Return the {@link StreamCollection} for the first
     * iframe-matching source for {@code url}.
     *
     * @return the resolved collection, or {@code null} if none match.
     */
    public final StreamCollection getInfo(String url) {
        url = normalizeHost(url);

        for (VideoProvider src : sources) {
            if (src.matchesIframe(url)) {
                // Iframe patterns choose the source for both getInfo and getDirectVideo.
                return src.getInfo(url);
            }
        }
        return null;
    }

    /** Delegate to the matching source's {@link VideoProvider#getDirectVideo(String)}. */
    public final VideoResult getDirectVideo(String url) {
        url = normalizeHost(url);

        for (VideoProvider src : sources) {
            if (src.matchesIframe(url)) {
                return src.getDirectVideo(url);
            }
        }
        return null;
    }

    /** Delegate to the matching source's {@link VideoProvider#getPlaylist(String)}. */
    public final List<VideoGroup> getPlaylist(String url) {
        url = normalizeHost(url);

        for (VideoProvider src : sources) {
            if (src.matchesPlayer(url)) {
                return src.getPlaylist(url);
            }
        }
        return null;
    }

    /** Delegate to the matching source's {@link VideoProvider#getClips(String)}. */
    public final List<VideoSource> getClips(String url) {
        url = normalizeHost(url);

        for (VideoProvider src : sources) {
            if (src.matchesDownload(url)) {
                return src.getClips(url);
            }
        }
        return null;
    }

    /**
     * Replaces every {@code http://www.} / {@code https://www.} with the
     * bare scheme, so patterns need not account for the {@code www.}
     * subdomain.
     */
    private static String normalizeHost(String url) {
        return url.replace("http://www.", "http://").replace("https://www.", "https://");
    }
}
