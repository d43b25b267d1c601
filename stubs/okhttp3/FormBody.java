/*
 * Stand-in for OkHttp's okhttp3.FormBody under the obfuscated member names HttpHelper uses,
 * written from its caller: the Builder's a (names), b (values) and c (charset) fields, and a body
 * made of the already encoded names and values.
 */
package okhttp3;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FormBody extends RequestBody {
    private final List<String> encodedNames;
    private final List<String> encodedValues;

    public FormBody(List<String> encodedNames, List<String> encodedValues) {
        this.encodedNames = new ArrayList<>(encodedNames);
        this.encodedValues = new ArrayList<>(encodedValues);
    }

    @Override
    String contentType() {
        return "application/x-www-form-urlencoded";
    }

    /** name=value pairs joined by '&', in the order added. */
    @Override
    byte[] bytes() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < encodedNames.size(); i++) {
            if (i > 0) {
                out.append('&');
            }
            out.append(encodedNames.get(i)).append('=').append(encodedValues.get(i));
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static final class Builder {
        public final List<String> a = new ArrayList<>();
        public final List<String> b = new ArrayList<>();
        public final Charset c;

        public Builder() {
            this.c = null;
        }
    }
}
