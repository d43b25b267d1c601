/*
 * Stand-in for OkHttp's okhttp3.OkHttpClient under the obfuscated member names HttpHelper uses,
 * written from its caller: the client only carries whether redirects are followed (the Builder's
 * field v, true by default).
 */
package okhttp3;

public final class OkHttpClient {
    final boolean followRedirects;

    public OkHttpClient() {
        this(new Builder());
    }

    public OkHttpClient(Builder builder) {
        this.followRedirects = builder.v;
    }

    public static final class Builder {
        public boolean v = true;

        Builder() {
        }

        public Builder(OkHttpClient client) {
            this.v = client.followRedirects;
        }
    }
}
