package net.cyratro.android.videoapputilites.anidub;

import java.util.Arrays;
import java.util.List;

import net.cyratro.android.videoapputilites.http.RequestConfig;
import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.sources.VideoSourceBase;
import net.cyratro.android.videoapputilites.util.StringUtils;

/**
 * Anidub title pages (anidub.com, online.anidub.com). A page names its title and lists its
 * episodes, each option's value being the episode's player iframe (VK video_ext.php, Moonwalk):
 *
 * <pre>
 * &lt;link rel="canonical" href="http://online.anidub.com/anime/42-title.html"&gt;
 * &lt;h1&gt;Title&lt;/h1&gt;
 * &lt;select id="episodes"&gt;
 * &lt;option value="http://vk.com/video_ext.php?oid=1&amp;amp;id=2&amp;amp;hash=3"&gt;Episode 1&lt;/option&gt;
 * &lt;/select&gt;
 * </pre>
 *
 * The episodes load later through the provider that claims their iframe.
 */
public final class AnidubParser extends VideoSourceBase {
    @Override
    public final void setup() {
        this.sourceName = "AniDub";
        // Anchored at the start; http or https, with or without "online.". Other subdomains do not
        // match.
        this.urlPatterns = Arrays.asList("^https?://(online\\.)?anidub\\.com/");
    }

    /** One section result whose one ready group holds the episodes; null without episodes. */
    @Override
    public final ResultCollector parseVideoDetails(String html) {
        // Only the first select with id "episodes" is read. Without it the page gives no result.
        String select = firstMatch(html, "<select id=\"episodes\"[^>]*>(.*?)</select>");
        if (select == null) {
            return null;
        }
        // Group 1 is the option value, the player iframe URL; group 2 is the option text.
        List<VideoSource> episodes = copyItems(extractList(select, "<option value=\"([^\"]+)\"[^>]*>([^<]*)</option>", 1, 2));
        if (episodes.isEmpty()) {
            return null;
        }

        VideoResult result = new VideoResult(MediaKind.SECTION);
        result.sourceName = this.sourceName;
        // The title comes from the first h1.
        result.setTitle(StringUtils.trim(firstMatch(html, "<h1[^>]*>([^<]+)</h1>")));
        // The link must be written exactly as in the pattern: rel before href, and ">" with no
        // slash.
        result.setUrl(firstMatch(html, "<link rel=\"canonical\" href=\"([^\"]+)\">"));
        VideoGroup group = result.addGroup();
        // The group is ready as built. Each episode is resolved later by the provider that claims
        // its iframe.
        group.ready = true;
        group.sources = episodes;

        ResultCollector collector = new ResultCollector();
        collector.addResult(result);
        return collector;
    }

    @Override
    public final StreamCollection parseInfo(String html, RequestConfig rc) {
        // This page holds no streams of its own.
        return null;
    }
}
