/*
 * Stand-in for OkHttp's okhttp3.Request under the obfuscated member names HttpHelper calls,
 * written from its caller: the Builder's a(url), a(method, body), a(name, value) and a() (build).
 */
package okhttp3;

import java.util.ArrayList;
import java.util.List;

public final class Request {
    final HttpUrl url;
    final String method;
    final RequestBody body;
    /** Header name/value pairs in the order they were added. */
    final List<String[]> headers;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
        this.headers = new ArrayList<>(builder.headers);
    }

    public static final class Builder {
        private HttpUrl url;
        private String method = "GET";
        private RequestBody body;
        private final List<String[]> headers = new ArrayList<>();

        public Builder a(HttpUrl url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            this.url = url;
            return this;
        }

        public Builder a(String method, RequestBody body) {
            if (method == null) {
                throw new NullPointerException("method == null");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        /** Adds a header after those already added; a repeated name is sent twice. */
        public Builder a(String name, String value) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            if (value == null) {
                throw new NullPointerException("value == null");
            }
            headers.add(new String[] { name, value });
            return this;
        }

        public Request a() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
