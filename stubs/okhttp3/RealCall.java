/*
 * Stand-in for OkHttp's okhttp3.RealCall under the obfuscated member names HttpHelper calls,
 * written from its caller: a(client, request, forWebSocket) makes the call and a() runs it, here
 * through java.net.HttpURLConnection.
 */
package okhttp3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RealCall {
    private final OkHttpClient client;
    private final Request request;

    private RealCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public static RealCall a(OkHttpClient client, Request request, boolean forWebSocket) {
        return new RealCall(client, request);
    }

    /**
     * Sends the request (headers in the order added, the body for a POST), follows redirects when
     * the client does, and reads the status, headers and body of any status code.
     */
    public Response a() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.url.url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(client.followRedirects);
            connection.setRequestMethod(request.method);
            for (String[] header : request.headers) {
                connection.addRequestProperty(header[0], header[1]);
            }
            if (request.body != null) {
                byte[] bytes = request.body.bytes();
                connection.setRequestProperty("Content-Type", request.body.contentType());
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            List<String[]> headers = new ArrayList<>();
            // Index 0 is the status line (no key); the list ends where both key and value are null.
            for (int i = 0; ; i++) {
                String key = connection.getHeaderFieldKey(i);
                String value = connection.getHeaderField(i);
                if (key == null && value == null) {
                    break;
                }
                if (key != null) {
                    headers.add(new String[] { key, value });
                }
            }

            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }

            Charset charset = StandardCharsets.UTF_8;
            String contentType = connection.getContentType();
            if (contentType != null) {
                Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
                if (m.find()) {
                    charset = Charset.forName(m.group(1));
                }
            }
            return new Response(connection.getURL().toString(), headers, new ResponseBody(body.toByteArray(), charset));
        } finally {
            connection.disconnect();
        }
    }
}
