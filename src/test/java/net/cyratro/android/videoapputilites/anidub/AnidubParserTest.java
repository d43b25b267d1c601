package net.cyratro.android.videoapputilites.anidub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnidubParserTest {
    private LocalSite site;

    @After
    public void stop() {
        site.close();
    }

    @Test
    public void titlePageGivesOneSectionOfEpisodeIframes() throws Exception {
        site = new LocalSite().asProxy();
        site.pages.put("online.anidub.com/anime/42-show.html", "<html><body><h1 class=\"title\"> Show [01-02] </h1>\n"
                + "<select id=\"episodes\" class=\"sel\">\n"
                + "<option value=\"http://vk.the-cinema.ru/vk.php?/video_ext.php?oid=1&amp;id=2&amp;hash=3\">Серия 1</option>\n"
                + "<option value=\"http://moonwalk.cc/serial/tok1/iframe?season=1&amp;episode=2\" selected>Серия 2</option>\n"
                + "</select></body></html>");
        VideoSourceRegistry registry = VideoSourceRegistry.getInstance();

        ResultCollector found = registry.resolveVideo("http://online.anidub.com/anime/42-show.html", null);

        assertEquals(1, found.results.size());
        VideoResult result = found.results.get(0);
        assertEquals(MediaKind.SECTION, result.linkType);
        assertEquals("Show [01-02]", result.getTitle());
        assertEquals(1, result.groups.size());
        VideoGroup group = result.groups.get(0);
        assertTrue(group.ready);
        assertEquals(2, group.sources.size());
        String vk = group.sources.get(0).getUrl();
        assertEquals("http://vk.com/video_ext.php?oid=1&id=2&hash=3", vk);
        assertEquals("Серия 1", group.sources.get(0).getTitle());
        assertEquals("http://moonwalk.cc/serial/tok1/iframe?season=1&episode=2", group.sources.get(1).getUrl());
        assertTrue(found.containsUrl(vk));
    }
}
