/*
 * Checks that a Seasonvar serial page yields one playlist result per translation. The provider
 * reads the season id, serial id, secure mark and time from the page, posts them to player.php as
 * an AJAX request, and reads the translation names and playlist paths from the reply. The
 * LocalSite rule serves that reply and records the POST so its method, header and body can be
 * checked.
 */
package net.cyratro.android.videoapputilites.sources.providers.seasonvar;

import static org.junit.Assert.assertEquals;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeasonvarProviderTest {
    /**
     * The default translation's playlist: the relative path from pl['0'] resolved against the
     * site's host.
     */
    private static final String PLAYLIST = "http://seasonvar.ru/playls2/mark1/trans/15/plist.txt?time=1";
    @Rule
    public final LocalSite site = new LocalSite().asProxy();

    @Test
    public void pageGivesAResultPerTranslation() {
        // data-id-season, data-id-serial and the secureMark and time of data4play are the values
        // the POST body must carry.
        String page = "<html><head><link rel=\"canonical\" href=\"http://seasonvar.ru/serial-1-Show.html\"></head><body>\n"
                + "<h1 class=\"pgs-sinfo-title\" itemprop=\"name\"> Show </h1>\n"
                + "<img itemprop=\"thumbnailUrl\" src=\"http://cdn.seasonvar.ru/1.jpg\" alt=\"\">\n"
                + "<div class=\"pgs-sinfo\" data-id-season=\"15\" data-id-serial=\"7\">\n"
                + "<script>var data4play = {'secureMark': 'mark1', 'time': 1500000000};</script></div></body></html>";
        // The reply lists the default playlist under key '0' and one named translation whose
        // data-translate 3 matches the pl[3] assignment.
        site.pages.put("seasonvar.ru/player.php", "<div><script>var pl = {'0': \"/playls2/mark1/trans/15/plist.txt?time=1\"};</script>\n"
                + "<ul><li data-click=\"translate\" data-translate=\"3\" class=\"act\"> Lost &amp; Film </li>\n"
                + "<script>pl[3] = \"/playls2/mark1/transLost/15/plist.txt?time=1\";</script></ul></div>");

        ResultCollector found = VideoSourceRegistry.getInstance().resolveVideo("http://seasonvar.ru/serial-1-Show.html", page);

        LocalSite.Seen post = site.last("player.php");
        assertEquals("POST", post.method);
        assertEquals("XMLHttpRequest", post.headers.getFirst("X-Requested-With"));
        // Traced from the page: id=15 from data-id-season, serial=7 from data-id-serial,
        // secure=mark1 and time=1500000000 from data4play, with type fixed at html5.
        assertEquals("id=15&serial=7&type=html5&secure=mark1&time=1500000000", post.body);
        assertEquals(2, found.results.size());
        // The default playlist has no name in the reply, so its author is a fixed label; the named
        // one comes back with &amp; decoded and the spaces around it trimmed.
        String[] dubs = { "Стандартный", "Lost & Film" };
        String[] lists = { PLAYLIST, "http://seasonvar.ru/playls2/mark1/transLost/15/plist.txt?time=1" };
        for (int i = 0; i < 2; i++) {
            VideoResult result = found.results.get(i);
            assertEquals(MediaKind.PLAYLIST, result.linkType);
            // The h1 text " Show " comes back trimmed.
            assertEquals("Show", result.getTitle());
            assertEquals(dubs[i], result.author);
            assertEquals("http://cdn.seasonvar.ru/1.jpg", result.thumbnail);
            // The playlist URL is kept as the title of the first group.
            assertEquals(lists[i], result.groups.get(0).title);
        }
    }
}
