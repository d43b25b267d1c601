/*
 * Checks that the provider found for an Amazon Cloud Drive temporary link decides from the
 * response Content-Type whether the link is a video. A raw socket proxy answers each connection
 * with the next queued type: the first call gets video/mp4 and must yield one HTML5 stream on the
 * same URL, and the second gets text/html and must yield null.
 */
package net.cyratro.android.videoapputilites.extractor.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;
import net.cyratro.android.videoapputilites.sources.VideoProvider;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonCloudDriveExtractorTest {
    private static final String LINK = "http://content-na.drive.amazonaws.com/cdproxy/templink/AbC123";
    private ServerSocket server;

    /**
     * Clears the proxy properties set by serve so later tests connect directly, then closes the
     * socket, which makes a pending accept fail and ends the serving thread.
     */
    @After
    public void stop() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    /**
     * A raw proxy answering each connection with the next Content-Type, its name spelled exactly
     * (HttpServer would send "Content-type").
     */
    private void serve(String... types) throws Exception {
        // Ephemeral port on loopback with a backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        LocalSite.proxy(server.getLocalPort());
        // Handles exactly one connection per type, in order; any exception, including the failed
        // accept after stop closes the socket, ends the thread.
        Thread thread = new Thread(() -> {
            for (String type : types) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Reads and drops the request line and headers up to the blank line; a request
                    // body, if any, is never read.
                    for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length 0 and Connection: close give the client a complete empty
                    // response and stop it reusing the connection, so the next request opens a new
                    // one and gets the next type.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // Daemon, so a thread still waiting in accept cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void videoContentTypeGivesSingleLinkOtherTypeNull() throws Exception {
        serve("video/mp4", "text/html; charset=utf-8");
        VideoProvider src = VideoSourceRegistry.getInstance().findSource(LINK);

        VideoResult result = src.getDefaultVideo(LINK);
        VideoSource link = result.getSingleLink();
        assertEquals(LINK, link.getUrl());
        assertEquals(LINK, result.getUrl());
        assertEquals(1, link.streams.streams.size());
        assertEquals(LINK, link.streams.streams.get(0).url);
        assertEquals(StreamType.HTML5, link.streams.streams.get(0).type);

        // The second connection answers text/html, so the same link must now give null.
        assertNull(src.getDefaultVideo(LINK));
    }
}
