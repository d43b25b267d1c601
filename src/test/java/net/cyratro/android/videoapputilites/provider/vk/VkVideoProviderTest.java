/*
 * Checks how the VK provider turns an embedded player page into streams, using a LocalSite rule
 * that answers the app's requests from pages keyed by host and path, with no scheme or query. The
 * first test fetches one embed URL three times and changes the page between calls, to cover an
 * HTML5 player, a privacy-blocked video and a flash player page. The second test gives a direct
 * CDN link to VideoSource.parseUrls, where the provider asks the site for other qualities of the
 * same file.
 */
package net.cyratro.android.videoapputilites.provider.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VkVideoProviderTest {
    private static final String IFRAME = "http://vk.com/video_ext.php?oid=1&id=2&hash=3";
    /**
     * Stream URLs are this prefix plus a dot, the height and the extension, as in CDN +
     * ".720.mp4".
     */
    private static final String CDN = "http://cs1.vk.me/u1/videos/abc";
    @Rule
    public final LocalSite site = new LocalSite().asProxy();

    @Test
    public void html5PlayerGivesStreamsByQualityAndPrivateVideoNull() {
        // Sources are listed 240, 720, 360, and the assertions below expect them back highest
        // first, each keeping its query.
        site.pages.put("vk.com/video_ext.php", "<html><body>\n<video controls  poster=\"http://vk.me/p.jpg\">\n"
                + "<source src=\"" + CDN + ".240.mp4?extra=x\" type=\"video/mp4\"></source>\n"
                + "<source src=\"" + CDN + ".720.mp4?extra=x\" type=\"video/mp4\"></source>\n"
                + "<source src=\"" + CDN + ".360.mp4?extra=x\" type=\"video/mp4\"></source>\n</video></body></html>");

        StreamCollection streams = VideoSourceRegistry.getInstance().getInfo(IFRAME);

        assertEquals(3, streams.streams.size());
        // The expected order after sorting by height, descending.
        int[] qualities = { 720, 360, 240 };
        for (int i = 0; i < 3; i++) {
            StreamInfo stream = streams.streams.get(i);
            assertEquals(CDN + "." + qualities[i] + ".mp4?extra=x", stream.url);
            assertEquals(StreamType.VK, stream.type);
            assertEquals(Integer.valueOf(qualities[i]), stream.height);
        }
        // The poster attribute of the video tag becomes the thumbnail.
        assertEquals("http://vk.me/p.jpg", streams.result.thumbnail);

        // Putting the same key again replaces the page, so the next getInfo sees only the privacy
        // message and returns null rather than an empty collection.
        site.pages.put("vk.com/video_ext.php",
                "<div class=\"message\">Данная видеозапись скрыта настройками приватности и недоступна для просмотра</div>");
        assertNull(VideoSourceRegistry.getInstance().getInfo(IFRAME));

        // a flash player page without its 240p stream gives its details and no stream
        site.pages.put("vk.com/video_ext.php", "<div><img id=\"player_thumb\" src=\"http://vk.me/t.jpg\"/></div><script>"
                + "var video_host = 'http://cs1.vk.me/'; var video_uid = '1'; var video_vtag = 'v'; var video_no_flv = 0;"
                + " var video_max_hd = '1'; var video_title = 'Flash Clip'; var video_author = 'Ann'</script>");
        streams = VideoSourceRegistry.getInstance().getInfo(IFRAME);
        assertEquals(0, streams.streams.size());
        assertEquals("Flash Clip", streams.result.title);
    }

    @Test
    public void directVkLinkProbesTheQualitiesNotListed() {
        // Only the 720 file exists on the local site, with an empty body, so a request for any
        // other quality finds no page.
        site.pages.put("cs1.vk.me/u1/videos/abc.720.mp4", "");

        VideoSource link = new VideoSource();
        link.parseUrls(CDN + ".360.mp4");

        // The listed 360 link plus the one other quality that answered.
        assertEquals(2, link.streams.streams.size());
        assertEquals(CDN + ".720.mp4", link.streams.streams.get(0).url);
        assertEquals(StreamType.HTML5, link.streams.streams.get(0).type);
        assertEquals(CDN + ".360.mp4", link.streams.streams.get(1).url);
        // seen records every request the site got, so resolving this one link made three requests
        // in all.
        assertEquals(3, site.seen.size());

        // two links of one quality
        link.parseUrls(CDN + ".360.mp4|" + CDN + ".360.mp4?b");
        assertEquals(3, link.streams.streams.size());
    }
}
