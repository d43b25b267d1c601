/*
 * Stand-in for OkHttp's okhttp3.ResponseBody under the obfuscated member names HttpHelper calls,
 * written from its caller: d() is the body text.
 */
package okhttp3;

import java.io.IOException;
import java.nio.charset.Charset;

public final class ResponseBody {
    private final byte[] bytes;
    private final Charset charset;

    ResponseBody(byte[] bytes, Charset charset) {
        this.bytes = bytes;
        this.charset = charset;
    }

    /** The body decoded with the charset of its Content-Type, UTF-8 when it names none. */
    public String d() throws IOException {
        return new String(bytes, charset);
    }
}
