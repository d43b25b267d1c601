package net.cyratro.android.videoapputilites.http;

import java.util.List;
import java.util.Map;

/**
 * What HttpHelper sends (user agent, form fields, referer, cookie, extra headers, redirect choice)
 * and what it writes back after a fetch (the requested url, the Set-Cookie values, the final url).
 */
public final class RequestConfig {
    /**
     * Sent unless the caller sets another agent.
     */
    public String userAgent = HttpHelper.DEFAULT_USER_AGENT;
    public String url;
    public List<NameValuePair> postParams;
    public String referer;
    public String cookie;
    public Map<String, String> headers;
    public boolean disableRedirects;
    public List<String> responseCookies;
    /**
     * After redirects this is the final address, which can differ from url.
     */
    public String responseUrl;
}
