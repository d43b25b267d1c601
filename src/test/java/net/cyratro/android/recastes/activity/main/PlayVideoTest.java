/*
 * Plays the path from a found video to a player. pageWithMovie, servePlayer or the serial site's
 * pages put finds on the page; choose taps the badge and a row of the frames list, and the tests
 * then walk the season and episode dialogs and the quality chooser. Loading a series runs as a
 * background task, so tests call finishBackground and check the progress dialog around it. menu
 * opens a chooser row's popup and finds the item by id through listIn. Results are read from
 * started intents, the clipboard, toasts, the download manager and the requests the local site
 * recorded.
 */
package net.cyratro.android.recastes.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cyratro.android.recastes.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A found video chosen in the frames list, its seasons and episodes, and the quality chooser's actions. */
public class PlayVideoTest extends PageTestBase {
    /**
     * The 720 in the file name is what the chooser shows as the quality, and the download title
     * keeps it.
     */
    static final String MOVIE = "http://cdn.test/movie.720.mp4";
    /**
     * The chosen season and episode are later sent to this frame address as query parameters.
     */
    static final String PLAYER = "http://moonwalk.cc/serial/tok/iframe";

    /** The user taps the sources badge, then the found video titled title. */
    void choose(String title) {
        tapBadge();
        ListView list = (ListView) dialog("Dialog_frames_list").getView().findViewById(R.id.list);
        // The row is found by its shown title, so the test does not depend on where the find sits
        // in the list.
        tap(list, rows(list, R.id.title).indexOf(title));
    }

    /**
     * The season and episode pickers are AlertDialog lists, read through the dialog's own
     * ListView.
     */
    ListView list(String tag) {
        return ((AlertDialog) dialog(tag).getDialog()).getListView();
    }

    ListView qualities() {
        return (ListView) dialog("Dialog_choose_quality").getView().findViewById(R.id.list);
    }

    /** The user taps the menu button of the chooser's row, then the popup's item. */
    void menu(int row, int item) {
        // getChildAt reads laid-out rows, so header rows count too: in the direct video's chooser
        // row 0 is the HTML5 header and row 1 the stream.
        qualities().getChildAt(row).findViewById(R.id.item_menu).performClick();
        idle();
        // The popup's content view is searched for its ListView, since the list can sit anywhere
        // inside it.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by menu id rather than position, and each match is tapped.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) tap(menu, i);
        }
    }

    /**
     * Depth-first search: returns the first ListView met in pre-order, or null when none; a view
     * that is neither a list nor a group ends its branch.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /**
     * This watch page is bare markup without html tags, and the name still comes from its meta.
     */
    void pageWithMovie() {
        site.pages.put("www.youtube.com/watch", "<meta itemprop=\"name\" content=\"Big Clip\">\n"
                + "<link itemprop=\"url\" href=\"http://www.youtube.com/watch?v=abc123\">");
        open("http://videos.test/");
        request(MOVIE);
        request("http://www.youtube.com/watch?v=abc123");
        // The two requests open the new-finds list; it is closed so that each choose opens the
        // list from the badge.
        closeFramesList();
    }

    @Test
    public void directVideoPlaysCopiesAndOpensWithChooser() {
        pageWithMovie();
        choose("movie.720.mp4");
        // One header row per stream type, each over its streams: HTML5 heads the mp4, whose row is
        // titled 720 from the file name.
        assertEquals(Arrays.asList("HTML5", "-"), rows(qualities(), R.id.header));
        assertEquals(Arrays.asList("-", "720"), rows(qualities(), R.id.item_title));
        qualities().getChildAt(1).findViewById(R.id.item_title).performClick();
        idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(MOVIE, play.getDataString());
        assertEquals("video/*", play.getType());
        assertNull(dialog("Dialog_choose_quality"));

        // The chooser closed after playing, so the video is chosen again for each menu action.
        choose("movie.720.mp4");
        menu(1, R.id.action_copy_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MOVIE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.video_url_was_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        // no player is installed
        choose("movie.720.mp4");
        menu(1, R.id.action_open_with_chooser);
        // Nothing is started, and the toast is the only result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.play_no_app_for_play_video), ShadowToast.getTextOfLatestToast());

        // a YouTube watch page goes to the YouTube app
        choose("Big Clip");
        // The watch-page find starts an intent with the vnd.youtube scheme and the id from
        // v=abc123.
        assertEquals("vnd.youtube:abc123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadWaitsForTheStoragePermission() {
        pageWithMovie();
        choose("movie.720.mp4");
        // Download first asks for the write permission and waits; nothing is queued before the
        // result arrives.
        menu(1, R.id.action_download);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 1; a denial shows a toast and queues
        // no download.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.write_permission_was_not_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        choose("movie.720.mp4");
        menu(1, R.id.action_download);
        // The permission is granted in the application before the result is delivered, and then
        // exactly one request is queued.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0); // the first id
        assertEquals(MOVIE, shadowOf(request).getUri().toString());
        // The title is the file name without its last extension, and the file goes to the Download
        // folder under its full name.
        assertEquals("movie.720", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/movie.720.mp4"));
    }

    /** A file value as Seasonvar sends it: "#2", then base64 with the "//" + b64("ololo") filler inside. */
    static String file(String urls) {
        String b64 = Base64.getEncoder().encodeToString(urls.getBytes(StandardCharsets.UTF_8));
        // The base64 text is split after its sixth character and the filler is put there, so it
        // lands inside the encoded text.
        return "#2" + b64.substring(0, 6) + "//b2xvbG8=" + b64.substring(6);
    }

    @Test
    public void sectionListsItsEpisodesThenTheChosenEpisodesStreams() {
        // The page carries the season id in a data attribute and the secure mark in its script;
        // both reappear in the playlist path.
        site.pages.put("seasonvar.ru/serial-1-Show.html", "<html><body><h1 class=\"pgs-sinfo-title\">Show</h1>\n"
                + "<div class=\"pgs-sinfo\" data-id-season=\"15\" data-id-serial=\"7\">"
                + "<script>var data4play = {'secureMark': 'mark1', 'time': 1500000000};</script></div></body></html>");
        // The player answers with a playlist path built from the mark and the season id 15.
        site.pages.put("seasonvar.ru/player.php", "<script>var pl = {'0': \"/playls2/mark1/trans/15/plist.txt?time=1\"};</script>");
        // The playlist has a folder holding episode 1 and a top-level episode 2 whose file packs
        // two URLs joined by ' or '; one title uses <br>, the other a plain space.
        site.pages.put("seasonvar.ru/playls2/mark1/trans/15/plist.txt", "[{\"title\":\"Season\",\"folder\":[{\"title\":\"1<br>серия\",\"file\":\""
                + file("http://cdn.test/1.mp4") + "\"}]},{\"title\":\"2 серия\",\"file\":\"" + file("http://cdn.test/2.mp4 or http://cdn.test/2.m3u8") + "\"}]");
        open("http://seasonvar.ru/serial-1-Show.html");
        // The upload makes one find, titled from the h1.
        upload("http://seasonvar.ru/serial-1-Show.html");
        closeFramesList();
        // the page changes and uploads again: its translation is not added again
        site.pages.put("seasonvar.ru/serial-1-Show.html", site.pages.get("seasonvar.ru/serial-1-Show.html") + "<p>comments</p>");
        upload("http://seasonvar.ru/serial-1-Show.html");
        assertEquals("1", badge());

        choose("Show");
        // The progress dialog shows while the loading task waits in the background queue.
        assertTrue(activity.progressDialog.isShowing());
        finishBackground();
        // The folder's episode and the top-level one become one flat list, and the <br> in the
        // first title is shown as a space.
        assertEquals(Arrays.asList("1 серия", "2 серия"), rows(list("Dialog_1"), R.id.text));
        tap(list("Dialog_1"), 1);
        // one header a type, each over its stream; the types come in the map's order, which is not fixed
        List<String> headers = rows(qualities(), R.id.header);
        assertTrue(headers.toString(), headers.equals(Arrays.asList("MP4", "-", "HLS", "-")) || headers.equals(Arrays.asList("HLS", "-", "MP4", "-")));
        // Both streams of the second episode are titled by the episode's name.
        assertEquals(Arrays.asList("-", "2 серия", "-", "2 серия"), rows(qualities(), R.id.item_title));
    }

    void servePlayer() {
        site.pages.put("moonwalk.cc/serial/tok/iframe", "<html><head><title>Serial</title></head><body><script>\n"
                + "var seasons = [{\"season\": 1, \"episodes\": [1, 2]}, {\"season\": 2, \"episodes\": [1]}];\n"
                + "var manifest = \"http://moon.test/s/index.m3u8\";\n</script></body></html>");
        // The manifest lists one variant, 720/index.m3u8 at 1280x720.
        site.pages.put("moon.test/s/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\n720/index.m3u8\n");
        open("http://videos.test/");
        // The frame report makes the Serial find; the new-finds list then opens and is closed.
        jsi().processIFrame(jsi().fixIFrameUrl(PLAYER));
        idle();
        closeFramesList();
    }

    @Test
    public void channelListsSeasonsThenEpisodesThenTheEpisodesStreams() {
        servePlayer();
        choose("Serial");
        assertTrue(activity.progressDialog.isShowing());
        finishBackground();
        // The seasons come from the frame script's seasons array.
        assertEquals(Arrays.asList("Season 1", "Season 2"), rows(list("Dialog_0"), R.id.text));
        tap(list("Dialog_0"), 0);
        assertEquals(Arrays.asList("Episode 1", "Episode 2"), rows(list("Dialog_1"), R.id.text));
        // Picking episode 2 starts a second task, which fetches the player frame again for that
        // season and episode.
        tap(list("Dialog_1"), 1);
        finishBackground();
        // The frame is asked for with season=1 and episode=2, the first season and second episode
        // tapped.
        assertEquals(PLAYER + "?season=1&episode=2", site.last("iframe?").uri);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(Arrays.asList("HLS", "-", "-"), rows(qualities(), R.id.header));
        // One HLS header over two streams: Auto, then the variant named by its resolution.
        assertEquals(Arrays.asList("-", "Auto", "1280x720"), rows(qualities(), R.id.item_title));
    }

    @Test
    public void failedLoadShowsTheError() {
        servePlayer();
        // Without the frame page the series load fails; the error toast shows and no season dialog
        // opens.
        site.pages.remove("moonwalk.cc/serial/tok/iframe");
        choose("Serial");
        finishBackground();
        assertEquals(activity.getString(R.string.common_request_error), ShadowToast.getTextOfLatestToast());
        assertNull(dialog("Dialog_0"));
    }
}
