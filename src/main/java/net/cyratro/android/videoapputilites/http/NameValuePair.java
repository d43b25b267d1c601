/*
 * One form field; fetch adds each pair to a POST body in list order.
 */
package net.cyratro.android.videoapputilites.http;

public final class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
