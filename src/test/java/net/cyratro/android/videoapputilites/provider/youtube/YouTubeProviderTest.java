/*
 * Checks that the YouTube provider builds a video result from a watch page, both when it fetches
 * the page itself through the LocalSite proxy and when the page text is handed to resolveVideo.
 * The site is opened inside the test and closed after it, and its request log shows which fetches
 * happened.
 */
package net.cyratro.android.videoapputilites.provider.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.sources.VideoProvider;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouTubeProviderTest {
    /**
     * The result title must come from the itemprop name meta, which differs from the text of the
     * title tag.
     */
    private static final String PAGE = "<html><head><title>Old name - YouTube</title>\n"
            + "<meta itemprop=\"name\" content=\"Big Clip\">\n"
            + "<link itemprop=\"url\" href=\"http://www.youtube.com/watch?v=abc123\">\n</head></html>";
    private static final String WATCH = "http://www.youtube.com/watch?v=abc123";

    private LocalSite site;

    @After
    public void stop() {
        // The site is null when the test failed before creating it.
        if (site != null) site.close();
    }

    @Test
    public void watchPageGivesResultWithWatchUrlTitleAndVideoId() throws Exception {
        site = new LocalSite().asProxy();
        site.pages.put("www.youtube.com/watch", PAGE);

        // A request the page makes, v not first: the embed pattern picks YouTube, which fetches
        // the plain watch page.
        String request = "https://www.youtube.com/watch?feature=share&v=abc123";
        VideoProvider src = VideoSourceRegistry.getInstance().findSource(request);
        VideoResult result = src.getDefaultVideo(request);

        // The fetch went to the plain watch URL, with the https scheme and the feature parameter
        // dropped.
        assertEquals(WATCH, site.last("/watch").uri);
        assertEquals(MediaKind.VIDEO, result.linkType);
        assertEquals(WATCH, result.getUrl());
        assertEquals("Big Clip", result.getTitle());
        // MainActivity plays YouTube results by the id kept in thumbnail.
        assertEquals("abc123", result.thumbnail);
        // The description carries the hqdefault image URL built from the same id.
        assertEquals("http://i.ytimg.com/vi/abc123/hqdefault.jpg", result.getDescription());

        // The same page uploaded by the browser for a youtu.be link: parsed without a fetch.
        ResultCollector uploaded = VideoSourceRegistry.getInstance().resolveVideo("https://youtu.be/abc123", PAGE);
        assertEquals(1, uploaded.results.size());
        assertTrue(uploaded.containsUrl(WATCH));
        // The log still holds only the earlier watch fetch.
        assertEquals(1, site.seen.size());
    }
}
