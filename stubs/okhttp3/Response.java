/*
 * Stand-in for OkHttp's okhttp3.Response under the obfuscated member names HttpHelper uses,
 * written from its caller: b(name) lists a header's values, f is the final URL (after redirects),
 * g the body.
 */
package okhttp3;

import java.util.ArrayList;
import java.util.List;

public final class Response {
    public final String f;
    public final ResponseBody g;
    /** Header name/value pairs in the order the server sent them. */
    private final List<String[]> headers;

    Response(String finalUrl, List<String[]> headers, ResponseBody body) {
        this.f = finalUrl;
        this.headers = headers;
        this.g = body;
    }

    /** Every value of the named header (name case-insensitive), in the order received. */
    public List<String> b(String name) {
        List<String> values = new ArrayList<>();
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                values.add(header[1]);
            }
        }
        return values;
    }
}
