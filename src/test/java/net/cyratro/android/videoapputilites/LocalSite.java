package net.cyratro.android.videoapputilites;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * Test server on 127.0.0.1 that plays the sites the providers fetch. As Java's HTTP proxy it
 * receives every http:// URL the code requests and answers it from pages, keyed by host and path
 * ("vk.com/video_ext.php"); a request made to it directly has the key "/path". Each request is
 * recorded. As a test's rule ({@code @Rule public final LocalSite site = new LocalSite().asProxy();})
 * it closes after each test.
 */
public final class LocalSite extends ExternalResource implements AutoCloseable {
    public static final class Seen {
        public String method, uri, body;
        public Headers headers;
    }

    public final Map<String, String> pages = new HashMap<>();
    public final List<Seen> seen = new ArrayList<>();
    private final HttpServer server;

    public LocalSite() {
        try {
            // Port 0 takes any free port; port() reports the one actually bound.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The context "/" matches every path, so every request reaches this handler.
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.uri = exchange.getRequestURI().toString();
            s.headers = exchange.getRequestHeaders();
            s.body = read(exchange.getRequestBody());
            // The handler runs on server threads. Readers of seen must lock it too, as last()
            // does.
            synchronized (seen) {
                seen.add(s);
            }
            String host = exchange.getRequestURI().getHost();
            String page = pages.get((host == null ? "" : host) + exchange.getRequestURI().getPath());
            byte[] bytes = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.getResponseHeaders().add("Connection", "close");
            // Unknown keys answer 404 with the body "not found"; the length is known, so the body
            // is sent with a fixed length.
            exchange.sendResponseHeaders(page == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes every http:// request of the code under test here. */
    public LocalSite asProxy() {
        proxy(port());
        return this;
    }

    public static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Searches newest first for a request whose URI contains pathPart, and returns null when none
     * matches.
     */
    public Seen last(String pathPart) {
        synchronized (seen) {
            for (int i = seen.size() - 1; i >= 0; i--) {
                if (seen.get(i).uri.contains(pathPart)) return seen.get(i);
            }
        }
        return null;
    }

    @Override
    protected void after() {
        close();
    }

    @Override
    public void close() {
        // Clears the proxy even if it was set by proxy(int) for another port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
