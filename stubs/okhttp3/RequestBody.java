/*
 * Stand-in for OkHttp's okhttp3.RequestBody, written from its caller HttpHelper (which only names
 * the type): a body is its content type and bytes.
 */
package okhttp3;

public abstract class RequestBody {
    abstract String contentType();

    abstract byte[] bytes();
}
