/*
 * Runs HlsParser against playlists served by a LocalSite on its own port, without any proxy. The
 * master lists two variants, one by a relative URI and one by an absolute URI. The tests check
 * that parse puts the master first and then each variant with its attributes, and that
 * parsePlaylist marks a media playlist live when it lacks EXT-X-ENDLIST, makes the master live
 * when a variant is, and drops a variant that cannot be fetched.
 */
package net.cyratro.android.videoapputilites.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HlsParserTest {
    private LocalSite site;
    private String base;

    @Before
    public void start() throws Exception {
        site = new LocalSite();
        // Pages are keyed by path alone, because requests reach this server directly and not
        // through it as a proxy.
        base = "http://127.0.0.1:" + site.port();
        // The last variant's URI ends the file without a line break.
        site.pages.put("/tv/master.m3u8", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1280000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aac\",NAME=\"720p\"\n"
                + "hi/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=640000,RESOLUTION=640x360\r\n"
                + base + "/tv/lo/index.m3u8");
        // Only the hi playlist ends with EXT-X-ENDLIST, which the live test relies on.
        site.pages.put("/tv/hi/index.m3u8", "#EXTM3U\n#EXTINF:10,\na.ts\n#EXT-X-ENDLIST\n");
        site.pages.put("/tv/lo/index.m3u8", "#EXTM3U\n#EXTINF:10,\nb.ts\n");
    }

    @After
    public void stop() {
        site.close();
    }

    @Test
    public void masterPlaylistGivesVariantsWithTheirAttributes() {
        StreamCollection streams = HlsParser.parse(base + "/tv/master.m3u8");

        // Three entries: the master itself, then the two variants.
        assertEquals(3, streams.streams.size());
        StreamInfo master = streams.streams.get(0);
        assertEquals(base + "/tv/master.m3u8", master.url);
        assertTrue(master.hlsStream.master);
        StreamInfo hi = streams.streams.get(1);
        // The relative "hi/index.m3u8" must resolve against the master's directory /tv/.
        assertEquals(base + "/tv/hi/index.m3u8", hi.url);
        assertEquals(StreamInfo.StreamType.HLS, hi.type);
        assertEquals("720p", hi.name);
        HlsAttributes a = hi.hlsStream.attributes;
        assertEquals(Integer.valueOf(1280000), a.bandwidth);
        assertEquals("1280x720", a.resolution);
        // Width and height come from splitting RESOLUTION "1280x720" at the x.
        assertEquals(Integer.valueOf(1280), a.width);
        assertEquals(Integer.valueOf(720), a.height);
        // Quoted values come back without their quotes, and the comma inside the quotes stays part
        // of the value.
        assertEquals("avc1.4d401f,mp4a.40.2", a.codecs);
        assertEquals("aac", a.audio);
        // An attribute the tag does not carry, here SUBTITLES, is null.
        assertNull(a.subtitles);
        StreamInfo lo = streams.streams.get(2);
        // The absolute URI must survive the CRLF ending of the tag line and the missing final
        // newline.
        assertEquals(base + "/tv/lo/index.m3u8", lo.url);
        assertEquals(Integer.valueOf(360), lo.height);
        assertEquals(Integer.valueOf(640000), lo.hlsStream.attributes.bandwidth);
    }

    @Test
    public void mediaPlaylistIsLiveWithoutEndList() throws Exception {
        assertFalse(HlsParser.parsePlaylist(base + "/tv/hi/index.m3u8", false).live);
        assertTrue(HlsParser.parsePlaylist(base + "/tv/lo/index.m3u8", false).live);

        // Fetching the variants too: the master is live when one of them is.
        HlsStream master = HlsParser.parsePlaylist(base + "/tv/master.m3u8", true);
        assertTrue(master.live);
        assertFalse(master.variants.get(0).live);
        assertTrue(master.variants.get(1).live);
        assertEquals("720p", master.variants.get(0).attributes.name);

        // a variant that cannot be fetched is left out, the others stay
        int closed;
        // Binding a ServerSocket and closing it yields a port with nothing listening, so
        // connecting there fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Only the absolute lo URI is rewritten to that port; the relative hi URI still resolves
        // against the master.
        site.pages.put("/tv/master.m3u8", site.pages.get("/tv/master.m3u8").replace(base, "http://127.0.0.1:" + closed));
        master = HlsParser.parsePlaylist(base + "/tv/master.m3u8", true);
        assertEquals(1, master.variants.size());
        // With lo left out, the one remaining variant ends with EXT-X-ENDLIST, so the master is no
        // longer live.
        assertFalse(master.live);
    }
}
