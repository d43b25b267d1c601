/*
 * Tests casting from MainActivity in Robolectric against a small HTTP server on the loopback
 * address. The server serves a one-segment HLS playlist, marked ended only for "vod" paths and
 * open to any origin only under /open/. Each test's AsyncTask work is held in a list until
 * finishBackground runs it, so a test can look at the loading dialog, or cancel it, before the
 * cast starts. tearDown ends any cast session the test left open and restores the Play services
 * status. The tests cover the cast button and device dialog, MediaInfo for MP4 and HLS,
 * cancelling, missing Play services, and the cast settings summaries.
 */
package net.cyratro.android.recastes.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.cast.RecasterVideoCastControllerActivity;
import net.cyratro.android.videoapputilites.chromecast.CastUtils;
import net.cyratro.android.videoapputilites.chromecast.settings.SettingsActivity;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The cast button, sending a stream to the device, the cast player, cast settings. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Bound to a free port picked by the system; setUp builds the base URL from it.
     */
    private ServerSocket server;
    private String base;
    private MainActivity activity;
    /**
     * Background runnables from AsyncTask, queued in submission order.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a raw server: HttpServer would send the header as "Access-control-allow-origin", and the
        // JVM's header map (unlike Android's) is case-sensitive.
        // /open allows any origin; a playlist without #EXT-X-ENDLIST is live
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Handles one connection at a time until the socket is closed, each with a single
        // response.
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // The path is the second token of the request line; "GET /open/vod.m3u8
                    // HTTP/1.1" gives "/open/vod.m3u8".
                    String path = in.readLine().split(" ")[1];
                    // Skips the headers up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) { }
                    String body = "#EXTM3U\n#EXTINF:10,\nseg0.ts\n" + (path.contains("vod") ? "#EXT-X-ENDLIST\n" : "");
                    // Content-Length uses the body's character count, which equals its byte count
                    // because the body is ASCII. The header is sent under /open/ only.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + body.length()
                            + (path.startsWith("/open/") ? "\r\nAccess-Control-Allow-Origin: *" : "") + "\r\n\r\n" + body)
                            .getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        base = "http://127.0.0.1:" + server.getLocalPort();
        // CastTask's background step waits in a queue until the test lets it run
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects only when a test connected, so the cast manager's connection does not carry
        // into the next test.
        if (activity != null && VideoCastManager.getInstance().isConnected()) {
            castButton(); // "Stop casting"
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        // Puts back status 0 after the test that sets it to 1.
        GooglePlayServicesUtil.setAvailabilityStatus(0);
        server.close();
    }

    /** Lets the queued background work run, then delivers its results. */
    private void finishBackground() {
        // Runs the queue oldest first; the loop checks again after each one, so work queued while
        // it runs is also run.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
    }

    private void castButton() {
        // clickMenuItem returns false when the item is absent, so this also checks that the cast
        // button exists.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.ccl_media_route_menu_item));
        idle();
    }

    private void connect() {
        castButton();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cast to", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0); // "Cast device"
        idle();
        // Choosing the first device in the "Cast to" dialog must leave the manager connected.
        assertTrue(VideoCastManager.getInstance().isConnected());
    }

    /** Chooses a stream in the quality chooser, as its row does. */
    private void choose(String url, StreamType type) {
        // One stream is put in the activity's collection, and the quality handler is then called
        // with it, as its row would.
        StreamCollection streams = new StreamCollection();
        streams.addStream(url, type, 720, 720);
        activity.videoInfo = streams;
        activity.onQualitySelectedToPlay(streams.streams.get(0), false);
    }

    @Test
    public void castButtonThenMp4StreamOpensCastPlayerWithPageTitle() {
        launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.ccl_media_route_menu_item));
        connect();

        String url = base + "/movie.mp4";
        choose(url, StreamType.MP4);
        // The loading dialog shows while the cast task's background step waits in the queue, and
        // it closes once that step runs.
        assertTrue(activity.progressDialog.isShowing());
        finishBackground();
        assertFalse(activity.progressDialog.isShowing());

        MediaInfo media = VideoCastManager.getInstance().getRemoteMediaInformation();
        // An MP4 is sent as its own URL, typed video/mp4 and buffered.
        assertEquals(url, media.getContentId());
        assertEquals("video/mp4", media.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());

        // After the cast starts, the activity opens the cast player. Its title is the file name
        // from the URL, its subtitle the page title, and the mini controller shows.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecasterVideoCastControllerActivity.class.getName(), started.getComponent().getClassName());
        RecasterVideoCastControllerActivity player =
                Robolectric.buildActivity(RecasterVideoCastControllerActivity.class, started).setup().get();
        assertEquals("movie.mp4", ((TextView) player.findViewById(R.id.ccl_title)).getText().toString());
        assertEquals(activity.currentPage.getTitle(), ((TextView) player.findViewById(R.id.ccl_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cast_mini_controller).getVisibility());
    }

    @Test
    public void hlsGoesThroughTheProxyUnlessAnyOriginIsAllowed() {
        String open = base + "/open/vod.m3u8";
        MediaInfo direct = CastUtils.buildMediaInfo(new StreamInfo(open, StreamType.HLS, 720, 0),
                "t", "s", "studio", null, "http://127.0.0.1/i.png");
        // /open/ allows any origin, so the playlist goes to the device unchanged, and its end
        // marker makes it buffered.
        assertEquals(open, direct.getContentId());
        assertEquals("application/x-mpegURL", direct.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, direct.getStreamType());

        String closed = base + "/closed/live.m3u8";
        MediaInfo proxied = CastUtils.buildMediaInfo(new StreamInfo(closed, StreamType.HLS, 720, 0),
                "t", "s", "studio", null, "http://127.0.0.1/i.png");
        assertEquals("http://proxy1.example/" + closed.substring("http://".length()), proxied.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, proxied.getStreamType());

        // an HLS stream whose URL names no extension is still sent as a playlist
        MediaInfo bare = CastUtils.buildMediaInfo(new StreamInfo(base + "/open/vod", StreamType.HLS, 720, 0),
                "t", "s", "studio", null, "http://127.0.0.1/i.png");
        // The type comes from the stream type, not from the URL's ending.
        assertEquals("application/x-mpegURL", bare.getContentType());
    }

    @Test
    public void cancellingTheLoadingDialogCancelsTheCastTask() {
        launch();
        connect();
        choose(base + "/movie.mp4", StreamType.MP4);
        // Cancelling while the background step still waits in the queue means that running it
        // afterwards casts nothing and starts no player.
        activity.progressDialog.cancel();
        idle();
        finishBackground();
        assertNull(VideoCastManager.getInstance().getRemoteMediaInformation());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPlayServicesShowsItsDialogAndNoCastButton() {
        // With availability status 1, launch shows the Play services dialog and leaves the cast
        // item out of the toolbar menu.
        GooglePlayServicesUtil.setAvailabilityStatus(1);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get Google Play services", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.common_google_play_services_install_text, activity.getString(R.string.app_name)),
                shadowOf(dialog).getMessage().toString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.ccl_media_route_menu_item));
    }

    @Test
    public void castSettingsShowTheVolumeTargetAndCaptions() {
        // The summaries follow the stored preferences: the defaults show device volume and
        // captions off.
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Volume is set on the device", settings.findPreference("volume_target").getSummary().toString());
        assertEquals("Off", settings.findPreference("caption").getSummary().toString());
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("volume_target", "phone").commit();
        // A new value for volume_target updates its summary while the screen stays open.
        assertEquals("Volume is set on the phone", settings.findPreference("volume_target").getSummary().toString());
    }
}
