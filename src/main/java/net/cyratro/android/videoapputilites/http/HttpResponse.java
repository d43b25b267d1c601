/*
 * Status code and headers that fetchHead copies from one connection.
 */
package net.cyratro.android.videoapputilites.http;

import java.util.List;
import java.util.Map;

public final class HttpResponse {
    public Map<String, List<String>> headers;
    public int statusCode;
}
