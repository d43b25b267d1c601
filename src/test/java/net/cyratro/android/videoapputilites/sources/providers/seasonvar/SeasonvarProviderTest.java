package net.cyratro.android.videoapputilites.sources.providers.seasonvar;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeasonvarProviderTest {
    private static final String PLAYLIST = "http://seasonvar.ru/playls2/mark1/trans/15/plist.txt?time=1";
    @Rule
    public final LocalSite site = new LocalSite().asProxy();

    /** A file value as the site sends it: "#2", then base64 with the "//" + b64("ololo") filler inside. */
    private static String file(String urls) {
        String b64 = Base64.getEncoder().encodeToString(urls.getBytes(StandardCharsets.UTF_8));
        return "#2" + b64.substring(0, 6) + "//b2xvbG8=" + b64.substring(6);
    }

    @Test
    public void pageGivesAResultPerTranslation() {
        String page = "<html><head><link rel=\"canonical\" href=\"http://seasonvar.ru/serial-1-Show.html\"></head><body>\n"
                + "<h1 class=\"pgs-sinfo-title\" itemprop=\"name\"> Show </h1>\n"
                + "<img itemprop=\"thumbnailUrl\" src=\"http://cdn.seasonvar.ru/1.jpg\" alt=\"\">\n"
                + "<div class=\"pgs-sinfo\" data-id-season=\"15\" data-id-serial=\"7\">\n"
                + "<script>var data4play = {'secureMark': 'mark1', 'time': 1500000000};</script></div></body></html>";
        site.pages.put("seasonvar.ru/player.php", "<div><script>var pl = {'0': \"/playls2/mark1/trans/15/plist.txt?time=1\"};</script>\n"
                + "<ul><li data-click=\"translate\" data-translate=\"3\" class=\"act\"> Lost &amp; Film </li>\n"
                + "<script>pl[3] = \"/playls2/mark1/transLost/15/plist.txt?time=1\";</script></ul></div>");

        ResultCollector found = VideoSourceRegistry.getInstance().resolveVideo("http://seasonvar.ru/serial-1-Show.html", page);

        LocalSite.Seen post = site.last("player.php");
        assertEquals("POST", post.method);
        assertEquals("XMLHttpRequest", post.headers.getFirst("X-Requested-With"));
        assertEquals("id=15&serial=7&type=html5&secure=mark1&time=1500000000", post.body);
        assertEquals(2, found.results.size());
        String[] dubs = { "Стандартный", "Lost & Film" };
        String[] lists = { PLAYLIST, "http://seasonvar.ru/playls2/mark1/transLost/15/plist.txt?time=1" };
        for (int i = 0; i < 2; i++) {
            VideoResult result = found.results.get(i);
            assertEquals(MediaKind.PLAYLIST, result.linkType);
            assertEquals("Show", result.getTitle());
            assertEquals(dubs[i], result.author);
            assertEquals("http://cdn.seasonvar.ru/1.jpg", result.thumbnail);
            assertEquals(lists[i], result.groups.get(0).title);
        }
    }

    @Test
    public void playlistGivesEpisodesWithDecodedStreams() {
        site.pages.put("seasonvar.ru/playls2/mark1/trans/15/plist.txt", "[{\"title\":\"Season\",\"folder\":["
                + "{\"title\":\"1 серия<br>Pilot\",\"file\":\"" + file("http://cdn.test/1.mp4 or http://cdn.test/1.m3u8") + "\"}]},"
                + "{\"title\":\" 12 серия\",\"file\":\"" + file("http://cdn.test/12.mp4") + "\"}]");

        List<VideoSource> episodes = VideoSourceRegistry.getInstance().getClips(PLAYLIST);

        assertEquals(2, episodes.size());
        VideoSource first = episodes.get(0);
        assertEquals("1 серия Pilot", first.getTitle());
        assertEquals(1, first.position);
        assertEquals(2, first.streams.streams.size());
        StreamInfo mp4 = first.streams.streams.get(0);
        assertEquals("http://cdn.test/1.mp4", mp4.url);
        assertEquals(StreamType.MP4, mp4.type);
        assertEquals("http://cdn.test/1.m3u8", first.streams.streams.get(1).url);
        assertEquals(StreamType.HLS, first.streams.streams.get(1).type);
        assertEquals(12, episodes.get(1).position);
        assertEquals("http://cdn.test/12.mp4", episodes.get(1).streams.streams.get(0).url);
    }
}
