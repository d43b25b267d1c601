/*
 * Stand-in for the obfuscated Commons Lang StringEscapeUtils (org.apache.a.a.b_2), written from its
 * callers (VideoSourceBase, YouTubeProvider, SeasonvarProvider): a(String) unescapes HTML entities
 * through Apache Commons Text's StringEscapeUtils.unescapeHtml4.
 */
package org.apache.a.a;

import org.apache.commons.text.StringEscapeUtils;

public final class b_2 {
    public static String a(String input) {
        return StringEscapeUtils.unescapeHtml4(input);
    }
}
