/*
 * Plays a show page through PageTestBase. servePage puts the show page, its player frame and a
 * watch page into the local site, and loadPage has the page request a file and an embed, finish
 * loading, report a frame and a video element, then upload its HTML. The tests read the sources
 * badge and the frames list, repeat the same reports to check that nothing is counted twice, and
 * open other pages to check that the count follows the page shown. servePage has to run first,
 * since the finds are read from site.pages.
 */
package net.cyratro.android.recastes.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.dialogs.frames.FramesListDialog;
import net.cyratro.android.videoapputilites.media.source.VideoResult;

import java.util.Arrays;

import org.junit.Test;

/** The videos a page requests and its script reports fill the sources badge and the frames list. */
public class FindVideosTest extends PageTestBase {
    /**
     * PAGE is both the address opened and the canonical link the page declares, so the uploaded
     * URL and the page's own address agree.
     */
    static final String PAGE = "http://anidub.com/show.html";

    void servePage() {
        // Besides the requested files, the page holds three sources: an episode select whose
        // option wraps a video_ext address, a player iframe, and a video element with two sources.
        // Keys are host and path without scheme or query.
        site.pages.put("anidub.com/show.html", "<html><head><title>Show</title><link rel=\"canonical\" href=\"" + PAGE + "\"></head><body><h1> Show </h1>\n"
                + "<select id=\"episodes\"><option value=\"http://vk.the-cinema.ru/vk.php?/video_ext.php?oid=1&amp;id=2\">Episode 1</option></select>\n"
                + "<iframe src=\"http://www.moonwalk.cc/serial/tok/iframe\"></iframe>\n"
                + "<video title=\"Trailer\"><source src=\"http://cdn.test/a.720.mp4\"><source src=\"http://cdn.test/a.webm\"></video></body></html>");
        // The frame's script lists two seasons and a manifest address; it is fetched once the
        // bridge reports the frame.
        site.pages.put("moonwalk.cc/serial/tok/iframe", "<html><head><title>Serial</title></head><body><script>\n"
                + "var seasons = [{\"season\": 1, \"episodes\": [1, 2]}, {\"season\": 2, \"episodes\": [1]}];\n"
                + "var manifest = \"http://moon.test/s/index.m3u8\";\n</script></body></html>");
        // The watch page names the clip in its itemprop meta, and the list shows that name for the
        // embed request.
        site.pages.put("www.youtube.com/watch", "<html><head><meta itemprop=\"name\" content=\"Big Clip\">\n"
                + "<link itemprop=\"url\" href=\"http://www.youtube.com/watch?v=abc123\">\n</head></html>");
    }

    /** The page loads: it requests a file and an embed, then processor.js reports what the DOM holds. */
    void loadPage() {
        open(PAGE);
        request("http://cdn.test/movie.mp4?t=1");
        request("https://www.youtube.com/watch?v=abc123");
        shadowOf(page()).getWebChromeClient().onProgressChanged(page(), 60);
        client().onPageFinished(page(), PAGE);
        // The frame address goes through fixIFrameUrl before processIFrame, the pair the script
        // calls; idle runs what the bridge posted to the main looper.
        jsi().processIFrame(jsi().fixIFrameUrl("http://www.moonwalk.cc/serial/tok/iframe"));
        idle();
        // Both source URLs arrive in one string joined by '|', with the element's title and the
        // host, and they make a single find titled Trailer.
        jsi().processVideoUrls("http://cdn.test/a.720.mp4|http://cdn.test/a.webm", "Trailer", "anidub.com");
        idle();
        // The upload comes last; the series in the episode select is found only from the uploaded
        // HTML.
        upload(PAGE);
    }

    @Test
    public void foundVideosCountOnTheBadgeAndOpenTheFramesList() {
        servePage();
        loadPage();

        // Five finds: the requested file, the embed, the frame, the video element and the series.
        assertEquals("5", badge());
        // after each upload PageView runs processor.js again, ready for the jsi bridge
        String script = shadowOf(page()).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:") && script.contains("window.jsi;") && script.contains("debug = false;"));
        // The list opens by itself as Dialog_new_frames_list, because auto show starts checked.
        ListView list = (ListView) dialog("Dialog_new_frames_list").getView().findViewById(R.id.list);
        // Rows come in the order found: the two requests, the frame, the video element, and the
        // series from the upload last. The file row is titled by its file name with the query
        // dropped.
        assertEquals(Arrays.asList("movie.mp4", "Big Clip", "Serial", "Trailer", "Show"), rows(list, R.id.title));
        // The second line shows the source's host; the video element's row hides it, and rows()
        // reads a hidden text as '-'.
        assertEquals(Arrays.asList("cdn.test", "www.youtube.com", "moonwalk.cc", "-", "anidub.com"), rows(list, R.id.additional));
        VideoResult series = (VideoResult) list.getAdapter().getItem(4);
        // The option's address is unwrapped: the redirect host and path are dropped, the video_ext
        // part is put on the host shown, and &amp; becomes &.
        assertEquals("http://vk.com/video_ext.php?oid=1&id=2", series.groups.get(0).sources.get(0).getUrl());

        // the page reports the same things again: nothing is added
        request("http://cdn.test/movie.mp4?t=1");
        request("https://www.youtube.com/watch?v=abc123");
        jsi().processIFrame(jsi().fixIFrameUrl("http://www.moonwalk.cc/serial/tok/iframe"));
        jsi().processVideoUrls("http://cdn.test/a.720.mp4|http://cdn.test/a.webm", "Trailer", "anidub.com");
        idle();
        // the page changes and uploads again: its series is not added again
        site.pages.put("anidub.com/show.html", site.pages.get("anidub.com/show.html") + "<p>comments</p>");
        upload(PAGE);
        assertEquals("5", badge());
        // The adapter count matches the badge, so the list took no duplicate either.
        assertEquals(5, list.getAdapter().getCount());

        // the list is closed; on a watch page the script uploads again once the page has changed
        closeFramesList();
        open("http://www.youtube.com/watch?v=abc123");
        upload("http://www.youtube.com/watch?v=abc123");
        site.pages.put("www.youtube.com/watch", site.pages.get("www.youtube.com/watch") + "<p>comments</p>");
        upload("http://www.youtube.com/watch?v=abc123");
        // A new page starts a fresh count, and both uploads of the changed watch page leave one
        // find, the clip itself.
        assertEquals("1", badge());
        // The list is looked up again, since closing it removed the old dialog and the new find
        // opened another.
        list = (ListView) dialog("Dialog_new_frames_list").getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Big Clip"), rows(list, R.id.title));

        // a watch page with no video the provider can read: nothing is found, the script runs again
        site.pages.put("www.youtube.com/watch", "<html><head><title>YouTube</title></head></html>");
        open("http://www.youtube.com/watch?v=gone");
        upload("http://www.youtube.com/watch?v=gone");
        // With nothing found the badge is hidden, which badge() reads as '-'.
        assertEquals("-", badge());
        // The script is loaded again even after an upload that found nothing.
        assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void withAutoShowUncheckedOnlyTheBadgeCountsAndItsTapOpensTheList() {
        servePage();
        // A first find on another page opens the list, so its auto show box can be unchecked
        // before loadPage runs.
        open("http://videos.test/");
        request("http://cdn.test/movie.mp4?t=1");
        dialog("Dialog_new_frames_list").getView().findViewById(R.id.video_info_auto_show).performClick();
        closeFramesList();
        loadPage();

        assertEquals("5", badge());
        // With auto show off the finds only raise the badge, and no new frames list is opened.
        assertNull(dialog("Dialog_new_frames_list"));
        tapBadge();
        // Tapping the badge opens the full list under a different tag, holding all five finds.
        FramesListDialog frames = (FramesListDialog) dialog("Dialog_frames_list");
        assertEquals(5, frames.adapter.getCount());
        // The unchecked setting carries over to this dialog's box.
        assertFalse(((CheckBox) frames.getView().findViewById(R.id.video_info_auto_show)).isChecked());

        // a new page starts with nothing found
        open("http://other.test/");
        assertEquals("-", badge());
    }
}
