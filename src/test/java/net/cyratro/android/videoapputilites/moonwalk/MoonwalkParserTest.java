package net.cyratro.android.videoapputilites.moonwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoonwalkParserTest {
    private static final String PLAYER = "http://moonwalk.cc/serial/tok1/iframe";
    private LocalSite site;

    @After
    public void stop() {
        site.close();
    }

    @Test
    public void playerIsAChannelOfSeasonsWhoseEpisodesPlayTheirManifest() throws Exception {
        site = new LocalSite().asProxy();
        site.pages.put("moonwalk.cc/serial/tok1/iframe", "<html><head><title>Show</title></head><body><script>\n"
                + "var seasons = [{\"season\": 1, \"episodes\": [1, 2]}, {\"season\": 2, \"episodes\": [1]}];\n"
                + "var manifest = \"http://moon.test/s/index.m3u8\";\n</script></body></html>");
        site.pages.put("moon.test/s/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\n720/index.m3u8\n");
        VideoSourceRegistry registry = VideoSourceRegistry.getInstance();

        VideoResult channel = registry.getDirectVideo("http://www.moonwalk.cc/serial/tok1/iframe");
        assertEquals(MediaKind.CHANNEL, channel.linkType);
        assertEquals(PLAYER, channel.getUrl());
        assertEquals("Show", channel.getTitle());

        List<VideoGroup> seasons = registry.getPlaylist(channel.getUrl());
        assertEquals(2, seasons.size());
        assertEquals(2, seasons.get(0).sources.size());
        assertEquals(PLAYER + "?season=1&episode=2", seasons.get(0).sources.get(1).getUrl());
        VideoGroup second = seasons.get(1);
        assertTrue(second.ready);
        assertEquals(2, second.position);
        assertEquals(1, second.sources.size());

        String episode = second.sources.get(0).getUrl();
        StreamCollection streams = registry.getInfo(episode);
        assertEquals(PLAYER + "?season=2&episode=1", site.last("iframe?").uri);
        assertEquals("Show", streams.result.title);
        assertEquals(2, streams.streams.size());
        assertEquals(StreamType.HLS, streams.streams.get(0).type);
        assertEquals("http://moon.test/s/720/index.m3u8", streams.streams.get(1).url);
    }
}
