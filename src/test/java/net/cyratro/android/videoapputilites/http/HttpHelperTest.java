/*
 * Tests HttpHelper.fetch against a local HttpServer with three contexts: /form records the method,
 * chosen headers and body; /jump answers 302 to /landing with two Set-Cookie headers; /landing
 * answers plainly. One test checks form POST encoding and the headers taken from RequestConfig;
 * the other checks what fetch writes back into the config (requested URL, final URL, response
 * cookies) with redirects off and on.
 */
package net.cyratro.android.videoapputilites.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpHelperTest {
    private HttpServer server;
    private String base;
    /**
     * Written by the server's handler for each request and read by the test after fetch returns; a
     * header the request lacks is stored as null.
     */
    private final Map<String, String> got = new HashMap<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/form", ex -> {
            got.put("method", ex.getRequestMethod());
            for (String h : Arrays.asList("User-Agent", "Referer", "Cookie", "X-Requested-With", "Content-Type")) {
                got.put(h, ex.getRequestHeaders().getFirst(h));
            }
            got.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(ex, 200, "done");
        });
        server.createContext("/jump", ex -> {
            // The Location value is relative, so following it needs resolving against the request
            // URL.
            ex.getResponseHeaders().add("Location", "/landing");
            ex.getResponseHeaders().add("Set-Cookie", "a=1");
            ex.getResponseHeaders().add("Set-Cookie", "b=2");
            reply(ex, 302, "moved");
        });
        server.createContext("/landing", ex -> reply(ex, 200, "landed"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Sends the status with the exact body length, then the body; closing the stream completes the
     * exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void formPostSendsFieldsHeadersAndCookie() throws Exception {
        RequestConfig rc = new RequestConfig();
        // The values hold a space, &, =, /, a non-ASCII letter and +, each of which must be
        // percent-encoded.
        rc.postParams = Arrays.asList(new NameValuePair("q", "a b&c=d/é"), new NameValuePair("n", "1+1"));
        rc.referer = "http://site/page";
        rc.cookie = "k=v";
        rc.headers = Collections.singletonMap("X-Requested-With", "XMLHttpRequest");

        assertEquals("done", HttpHelper.fetch(base + "/form", rc));
        assertEquals("POST", got.get("method"));
        assertEquals("application/x-www-form-urlencoded", got.get("Content-Type"));
        // names and values percent-encoded in UTF-8, in the order given
        assertEquals("q=a%20b%26c%3Dd%2F%C3%A9&n=1%2B1", got.get("body"));
        assertEquals(HttpHelper.DEFAULT_USER_AGENT, got.get("User-Agent"));
        assertEquals("http://site/page", got.get("Referer"));
        assertEquals("k=v", got.get("Cookie"));
        assertEquals("XMLHttpRequest", got.get("X-Requested-With"));
        // fetch records the requested URL and the response URL in the config; with no redirect
        // they are equal.
        assertEquals(base + "/form", rc.url);
        assertEquals(base + "/form", rc.responseUrl);
    }

    @Test
    public void redirectsOffKeepTheRedirectAndEveryCookie() {
        RequestConfig off = new RequestConfig();
        off.disableRedirects = true;
        // With redirects off, the 302 body is returned, both Set-Cookie values are kept in order,
        // and the response URL stays /jump.
        assertEquals("moved", HttpHelper.fetch(base + "/jump", off));
        assertEquals(Arrays.asList("a=1", "b=2"), off.responseCookies);
        assertEquals(base + "/jump", off.responseUrl);

        RequestConfig on = new RequestConfig();
        assertEquals("landed", HttpHelper.fetch(base + "/jump", on));
        assertEquals(base + "/landing", on.responseUrl);
        // When the redirect is followed, the cookies of the 302 response are not in
        // responseCookies, since /landing sets none.
        assertTrue(on.responseCookies.isEmpty());
    }
}
