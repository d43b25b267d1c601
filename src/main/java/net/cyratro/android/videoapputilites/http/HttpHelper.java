/*
 * Sends HTTP requests for the video sources. fetch builds an OkHttp GET, or a form POST, from a
 * RequestConfig and runs it on one shared client created on first use, then writes the response
 * cookies and final URL back into that same config. fetchHead opens an HttpURLConnection and
 * returns only the status code and header map. Failures in fetch become a null result, while
 * fetchHead lets its exceptions propagate unchanged.
 */
package net.cyratro.android.videoapputilites.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpHelper {
    public static String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows NT 6.3; Trident/7.0; rv:11.0) like Gecko";
    /**
     * Created on the first fetch and reused by every later one; calls that disable redirects build
     * a variant from it without replacing it.
     */
    private static OkHttpClient client;

    public static String fetch(String url, RequestConfig requestConfig) {
        // Stored before Request.Builder.url checks it and rewrites ws/wss to http/https, so
        // requestConfig.url keeps the caller's string even when the requested URL differs.
        requestConfig.url = url;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // A non-null but empty list still sends a POST, with an empty form body.
        if (requestConfig.postParams != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (NameValuePair nameValuePair : requestConfig.postParams) {
                formBuilder.add(nameValuePair.name, nameValuePair.value);
            }
            builder.post(formBuilder.build());
        } else {
            builder.get();
        }
        builder.addHeader("User-Agent", requestConfig.userAgent);
        if (requestConfig.referer != null) {
            builder.addHeader("Referer", requestConfig.referer);
        }
        if (requestConfig.cookie != null) {
            builder.addHeader("Cookie", requestConfig.cookie);
        }
        if (requestConfig.headers != null) {
            // addHeader appends, so an entry named User-Agent or Cookie adds a second value rather
            // than replacing the one set above.
            for (Map.Entry<String, String> entry : requestConfig.headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        try {
            if (client == null) {
                client = new OkHttpClient();
            }
            OkHttpClient httpClient = client;
            if (requestConfig.disableRedirects) {
                httpClient = httpClient.newBuilder().followRedirects(false).build();
            }
            Response response = httpClient.newCall(builder.build()).execute();
            // An empty list when the response sets no cookies.
            requestConfig.responseCookies = response.headers("Set-Cookie");
            // The URL of the last request, so after followed redirects this is the final location,
            // not the one asked for.
            requestConfig.responseUrl = response.request().url().toString();
            // Returned for any status code, so a 404 page still yields its body.
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers test for null to tell a failed fetch from a fetched page.
            return null;
        }
    }

    public static HttpResponse fetchHead(String urlString, RequestConfig requestConfig) throws IOException {
        try {
            URL url = new URL(urlString);
            // No request method is set, so the connection uses HttpURLConnection's default, GET.
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Both limits are 60000 ms, that is 60 seconds.
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setConnectTimeout(60000);
            httpURLConnection.setRequestProperty("User-Agent", requestConfig.userAgent);
            if (requestConfig.referer != null) {
                httpURLConnection.setRequestProperty("Referer", requestConfig.referer);
            }
            try {
                HttpResponse httpResponse = new HttpResponse();
                // getResponseCode is what actually sends the request and reads the status line.
                httpResponse.statusCode = httpURLConnection.getResponseCode();
                new StringBuilder("HEAD request: Sending ").append(httpURLConnection.getRequestMethod()).append(" request to URL : ").append(urlString);
                new StringBuilder("HEAD request: Response Code : ").append(httpResponse.statusCode);
                httpResponse.headers = httpURLConnection.getHeaderFields();
                return httpResponse;
            } finally {
                // Runs whether or not reading the status and headers succeeded.
                httpURLConnection.disconnect();
            }
        } catch (Throwable t) {
            // Rethrows checked exceptions such as IOException unchanged.
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
