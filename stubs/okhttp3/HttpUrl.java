/*
 * Stand-in for OkHttp's okhttp3.HttpUrl under the obfuscated member names HttpHelper calls,
 * written from its caller: d parses a URL, a percent-encodes a form name or value.
 */
package okhttp3;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class HttpUrl {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    final URL url;

    private HttpUrl(URL url) {
        this.url = url;
    }

    /** Parses an http or https URL; anything else throws IllegalArgumentException. */
    public static HttpUrl d(String url) {
        try {
            URL parsed = new URL(url);
            String scheme = parsed.getProtocol();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but was '" + scheme + "'");
            }
            return new HttpUrl(parsed);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("unexpected url: " + url, e);
        }
    }

    /**
     * Form encoding: control characters, non-ASCII, '%', '+' and every character of encodeSet
     * become %XX of their bytes in charset (UTF-8 when null).
     */
    public static String a(String input, String encodeSet, Charset charset) {
        Charset cs = charset != null ? charset : StandardCharsets.UTF_8;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            int codePoint = input.codePointAt(i);
            int count = Character.charCount(codePoint);
            if (codePoint < 0x20 || codePoint >= 0x7f || codePoint == '%' || codePoint == '+'
                    || encodeSet.indexOf(codePoint) != -1) {
                for (byte b : input.substring(i, i + count).getBytes(cs)) {
                    out.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
            } else {
                out.appendCodePoint(codePoint);
            }
            i += count;
        }
        return out.toString();
    }
}
