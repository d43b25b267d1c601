/*
 * Checks the Vimeo provider on two inputs. A video page handed straight to resolveVideo gives one
 * result from its twitter meta tags, without a LocalSite. A player page served through the
 * LocalSite proxy gives a StreamCollection built from the config object in its script. That
 * collection holds the progressive MP4 files, highest first, then the HLS master playlist and each
 * variant read from it.
 */
package net.cyratro.android.videoapputilites.sources.providers.vimeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VimeoProviderTest {
    /**
     * Only the config test creates it; the page test passes its HTML directly.
     */
    private LocalSite site;

    @After
    public void stop() {
        if (site != null) site.close();
    }

    @Test
    public void pageGivesPlayerResult() {
        String page = "<html><head>\n<meta name=\"twitter:title\" content=\"Sky Clip\">\n"
                + "<meta name=\"twitter:image\" content=\"http://i.vimeocdn.com/v/1.jpg\">\n"
                + "<meta name=\"twitter:player\" content=\"https://player.vimeo.com/video/76979871\">\n</head></html>";

        ResultCollector found = VideoSourceRegistry.getInstance().resolveVideo("https://www.vimeo.com/76979871", page);

        assertEquals(1, found.results.size());
        VideoResult result = found.results.get(0);
        assertEquals("Vimeo", result.sourceName);
        assertEquals("https://player.vimeo.com/video/76979871", result.getUrl());
        assertEquals("Sky Clip", result.getTitle());
        // The description holds the twitter:image URL.
        assertEquals("http://i.vimeocdn.com/v/1.jpg", result.getDescription());

        // a player URL with a query after the id
        found = VideoSourceRegistry.getInstance().resolveVideo("https://www.vimeo.com/76979871",
                page.replace("76979871\"", "76979871?h=5f\""));
        assertEquals("https://player.vimeo.com/video/76979871?h=5f", found.results.get(0).getUrl());
    }

    @Test
    public void playerConfigGivesMp4AndHlsStreams() throws Exception {
        site = new LocalSite().asProxy();
        site.pages.put("player.vimeo.com/video/76979871", "<html><body><script>(function(){var config = {"
                + "\"video\":{\"title\":\"Sky \\u00e9\",\"thumbs\":{\"640\":\"http://i.vimeocdn.com/640.jpg\"}},"
                + "\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"http://vod.test/360.mp4\",\"width\":640,\"height\":360,\"quality\":\"360p\"},"
                + "{\"url\":\"http://vod.test/720.mp4\",\"width\":1280,\"height\":720,\"quality\":\"720p\"}],"
                + "\"hls\":{\"cdns\":{\"akfire\":{\"url\":\"http://vod.test/hls/master.m3u8?f=dash\"}}}}}}; "
                + "var player = new Player(config); if (a) {b();}})();</script></body></html>");
        site.pages.put("vod.test/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=960x540\n540.m3u8\n");

        StreamCollection streams = VideoSourceRegistry.getInstance().getInfo("http://player.vimeo.com/video/76979871");

        assertEquals("Sky é", streams.result.title);
        assertEquals("http://i.vimeocdn.com/640.jpg", streams.result.thumbnail);
        // The config lists 360 before 720, but the MP4 files are expected highest first, then the
        // master playlist without its query, then its variant.
        String[] urls = { "http://vod.test/720.mp4", "http://vod.test/360.mp4", "http://vod.test/hls/master.m3u8",
                "http://vod.test/hls/540.m3u8" };
        StreamType[] types = { StreamType.MP4, StreamType.MP4, StreamType.HLS, StreamType.HLS };
        assertEquals(urls.length, streams.streams.size());
        for (int i = 0; i < urls.length; i++) {
            StreamInfo stream = streams.streams.get(i);
            assertEquals(urls[i], stream.url);
            assertEquals(types[i], stream.type);
        }
        // The name comes from the quality field of the 720 progressive entry.
        assertEquals("720p", streams.streams.get(0).name);
        assertEquals(Integer.valueOf(540), streams.streams.get(3).height);
        // The parameter is dropped before the master playlist is fetched, not only from the stream
        // URL.
        assertFalse(site.last("master.m3u8").uri.contains("dash"));
    }
}
