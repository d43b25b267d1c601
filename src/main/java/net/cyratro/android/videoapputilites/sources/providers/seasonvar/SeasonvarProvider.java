/*
 * Scrapes seasonvar.ru in two stages. parseVideoDetails reads the title, thumbnail, season and
 * serial ids and a secure mark with its time from a season page, posts them to player.php, and
 * turns the default playlist and each translation in the reply into a playlist result through
 * buildStream. getClips later fetches one of those playlist urls and reads it as a JSON array. The
 * recursive parseEntries flattens its folders into VideoSource entries, whose stream urls are
 * recovered by running decodeScript's JavaScript. The values set in setup feed the player.php user
 * agent and each result's sourceName, and configure adds the html5default cookie to a request
 * config.
 */
package net.cyratro.android.videoapputilites.sources.providers.seasonvar;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.NameValuePair;
import net.cyratro.android.videoapputilites.http.RequestConfig;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.sources.VideoSourceBase;
import net.cyratro.android.videoapputilites.util.JsEvaluator;
import net.cyratro.android.videoapputilites.util.StringUtils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SeasonvarProvider extends VideoSourceBase {
    @Override
    public final void setup() {
        // The name is copied into each result's sourceName below, so changing it changes the label
        // on every result.
        this.sourceName = "SEASONVAR";
        // Page urls match on the main or m. host over http or https; download urls must be playls2
        // paths ending in plist.txt.
        this.urlPatterns = Arrays.asList("^https?://(m\\.)?seasonvar\\.ru");
        this.downloadPatterns = Arrays
                .asList("https?://(www\\.)?seasonvar\\.ru/playls2/[^/]+/trans[^\"]*/\\d+/plist.txt");
        // Sent only with the player.php post in parseVideoDetails; getClips builds its
        // RequestConfig without it.
        this.userAgent = "Mozilla/5.0 (iPad; CPU OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1";

    }

    @Override
    public final ResultCollector parseVideoDetails(String html) {
        ResultCollector searchResult = new ResultCollector();

        String title = StringUtils.trim(firstMatch(html, "<h1 class=\"pgs-sinfo-title\"[^>]*>([^<]+)</h1>"));
        String thumbnail = StringUtils
                .trim(firstMatch(html, "<img itemprop=\"thumbnailUrl\" src=\"([^\"]+)\"[^>]*>"));
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.userAgent = this.userAgent;

        String url = firstMatch(html, "<link rel=\"canonical\" href=\"([^\"]+)\">");
        // Both id patterns need this exact div markup, with data-id-season before data-id-serial.
        String seasonId = firstMatch(html, "<div class=\"pgs-sinfo\" data-id-season=\"(\\d+)\" data-id-serial=\"\\d+\">");
        String serial = firstMatch(html,
                "<div class=\"pgs-sinfo\" data-id-season=\"\\d+\" data-id-serial=\"(\\d+)\">");
        // secureMark and time come from a script object in the page and are sent back unchanged.
        String secureMark = firstMatch(html, "'secureMark': '([^']+)'");
        String time = firstMatch(html, "'time': (\\d+)");

        // id carries the season id and serial the serial id, type is fixed to html5, and secure
        // and time echo the page values.
        requestConfig.postParams = new ArrayList<>();
        requestConfig.postParams.add(new NameValuePair("id", seasonId));
        requestConfig.postParams.add(new NameValuePair("serial", serial));
        requestConfig.postParams.add(new NameValuePair("type", "html5"));
        requestConfig.postParams.add(new NameValuePair("secure", secureMark));
        requestConfig.postParams.add(new NameValuePair("time", time));
        requestConfig.headers = new HashMap<>();
        requestConfig.headers.put("X-Requested-With", "XMLHttpRequest");

        String embedSource;
        try {
            // Any failure of the post drops the whole page: null is returned, not an empty
            // collector.
            embedSource = HttpHelper.fetch("http://seasonvar.ru/player.php", requestConfig);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // pos is where the next translation search starts, so find(pos) never returns the same
        // match twice.
        int pos = 0;
        // The default playlist is the only key '0' of a pl object, and its path is relative, so
        // the host is prefixed. When it is missing, no default result is added and the translation
        // loop still runs.
        String defaultClip = firstMatch(embedSource, "<script>var pl = \\{'0': \"([^\"]+)\"\\};</script>");

        if (!TextUtils.isEmpty(defaultClip)) {
            // The fixed label goes into author, the same field that holds each translation's
            // label.
            VideoResult defaultVideo = buildStream("http://seasonvar.ru" + defaultClip,
                    title, "Стандартный", thumbnail);
            defaultVideo.sourceName = this.sourceName;
            searchResult.addResult(defaultVideo);
        }

        // Group 1 is the translation label and group 2 is its playlist path.
        Matcher m = Pattern.compile(
                "<li data-click=\"translate\" data-translate=\"\\d+\"[^>]+>([^<]+)</li>\\s*<script>pl\\[\\d+\\] = \"([^\"]+)\";</script>",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(embedSource);

        // find(pos) resets the matcher and searches from pos; if the first translation match ends
        // at offset 1200, the next search starts at 1200.
        while (m.find(pos)) {
            pos = m.end(0);
            String dubUrl = m.group(2);
            String dub = m.group(1);

            // Labels are trimmed and unescaped only when not empty; an empty label is
            // kept as it is.
            if (!TextUtils.isEmpty(dub)) {
                dub = StringEscapeUtils.unescapeHtml4(dub.trim());
            }

            // Each translation gives its own playlist result, sharing the page title and thumbnail
            // with the default one.
            VideoResult videoResult = buildStream("http://seasonvar.ru" + dubUrl,
                    title, dub, thumbnail);
            videoResult.sourceName = this.sourceName;
            searchResult.addResult(videoResult);
        }

        // The collector is empty when the reply has neither a default playlist nor any
        // translation.
        return searchResult;
    }

    @Override
    public final List<VideoSource> getClips(String url) {
        String json;
        try {
            RequestConfig requestConfig = new RequestConfig();
            // A random number is appended so no cache returns an old playlist. This assumes url
            // already has a query string, because it adds with "&".
            json = HttpHelper.fetch(url + "&" + Math.random() /* avoid cache */, requestConfig);
        } catch (Exception e) {
            // A failed fetch, a null body and invalid JSON each give null, while an empty array
            // gives an empty list.
            return null;
        }

        if (json == null) {
            return null;
        }
        ArrayList<VideoSource> sources = new ArrayList<>();
        try {
            // parseEntries fills sources in document order, descending into folders depth-first.
            parseEntries(sources, new JSONArray(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return sources;
    }

    /**
     * A folder entry is expanded in place, so nested episodes land in the list where they appear.
     * An entry with both folder and file counts as a folder, and one with neither is skipped.
     */
    private void parseEntries(List<VideoSource> list, JSONArray entries) {
        try {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.has("folder")) {
                    parseEntries(list, entry.getJSONArray("folder"));
                } else if (entry.has("file")) {
                    VideoSource videoSource = new VideoSource();
                    videoSource.ready = true;
                    // Line breaks become spaces before trimming, so "Episode 3<br>HD" becomes
                    // "Episode 3 HD".
                    String title = entry.getString("title").replace("<br>", " ")
                            .replace("<br/>", " ").trim();
                    videoSource.setTitle(title);

                    // When a digit run is found it becomes the position; a title without one
                    // leaves position unset. A run too long for an int makes parseInt throw into
                    // the catch below.
                    String number = firstMatch(title, "\\s*(\\d+)");
                    if (number != null) {
                        videoSource.position = Integer.parseInt(number);
                    }

                    videoSource.streams = new StreamCollection();
                    // The clip has no thumbnail of its own and reuses the cleaned title.
                    videoSource.streams.result.thumbnail = null;
                    videoSource.streams.result.title = title;


                    // decodeScript returns null when evaluation fails; that entry is left out.
                    String source = decodeScript(entry.getString("file"));
                    if (source == null) {
                        continue;
                    }
                    // The decoded text may hold several alternative urls joined by " or ", and
                    // each becomes one stream. An empty decode result still yields one stream with
                    // an empty url.
                    String[] streamUrls = source.split(" or ");

                    for (int j = 0; j < streamUrls.length; j++) {
                        StreamInfo.StreamType type;
                        String url = streamUrls[j];
                        // The type depends on the suffix alone: only a url ending exactly in .m3u8
                        // is HLS, so one with a query after .m3u8 counts as MP4.
                        if (url.endsWith(".m3u8")) {
                            type = StreamInfo.StreamType.HLS;
                        } else {
                            type = StreamInfo.StreamType.MP4;
                        }

                        // No sizes are read from the entry: width is null and the next two fields
                        // are fixed at 480 for every stream.
                        StreamInfo streamInfo = new StreamInfo(
                                url,                      // url
                                type, null,                                     // width
                                480,
                                480,
                                title);  // description
                        videoSource.streams.addStream(streamInfo);
                    }

                    // The source is added only after all its streams and only when decoding gave
                    // text.
                    list.add(videoSource);
                }
            }
        } catch (Throwable th) {
            // The throwable leaves unchanged, so a JSONException from a missing title or file
            // reaches getClips's catch and gives null, while a NumberFormatException passes on to
            // getClips's caller.
            throw rethrow(th);
        }
    }

    /**
     * Builds a playlist-kind result with one group whose title is the playlist url. getClips is
     * later called on that url to expand it.
     */
    private static VideoResult buildStream(String url, String title, String dub, String thumbnail) {
        VideoResult result = new VideoResult(MediaKind.PLAYLIST);
        result.groupsLoaded = true;

        result.setTitle(title);
        // author holds the translation label, not a person's name.
        result.author = dub;
        result.thumbnail = thumbnail;

        result.addGroup().title = url;
        result.setUrl(url);

        return result;
    }

    @Override
    public final void configure(RequestConfig requestConfig) {
        // A trailing semicolon is added when missing so the appended pair stays separate, and null
        // starts from empty. Example: "a=1" becomes "a=1;html5default=1;". A second call appends
        // the pair again.
        if (requestConfig.cookie != null) {
            if (!requestConfig.cookie.endsWith(";")) {
                requestConfig.cookie += ";";
            }
        } else {
            requestConfig.cookie = "";
        }

        requestConfig.cookie += "html5default=1;";
    }

    private static String decodeScript(String file) {
        // escape the value so it stays inside the JS string literal
        String escaped = file == null ? null : file.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n");
        // The program drops the first two characters of x. Then, for keys bk4 down to bk0 of v
        // that exist and are non-empty, it removes the first occurrence of "//" followed by the
        // base64 form of that key's value. The rest is base64-decoded as UTF-8 by b2. Only bk0 is
        // defined, so the loop does one removal. When b2 throws, a is set to an empty string
        // instead.
        String script = "var exist = function(x) {\n"
                + "    return x != null && typeof (x) != 'undefined'\n};\n" + "var v = { bk0: 'ololo' };\n"
                + "var x = '" + escaped + "';\n"
                + "  var chars = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=';\n\n"
                + "  // encoder\n"
                + "  // [https://gist.github.com/000000] by [https://github.com/js-author]\n"
                + "  var btoa = function (input) {\n" + "    var str = String(input);\n" + "    for (\n"
                + "      // initialize result and counter\n"
                + "      var block, charCode, idx = 0, map = chars, output = '';\n"
                + "      // if the next str index does not exist:\n"
                + "      //   change the mapping table to \"=\"\n"
                + "      //   check if d has no fractional digits\n" + "      str.charAt(idx | 0) || (map = '=', idx % 1);\n"
                + "      // \"8 - idx % 1 * 8\" generates the sequence 2, 4, 6, 8\n" + "      output += map.charAt(63 & block >> 8 - idx % 1 * 8)\n"
                + "    ) {\n" + "      charCode = str.charCodeAt(idx += 3/4);\n" + "      block = block << 8 | charCode;\n"
                + "    }\n" + "    return output;\n" + "  };\n\n" + "  var atob = function (input) {\n"
                + "    var str = String(input).replace(/[=]+$/, ''); // #31: ExtendScript bad parse of /=\n"
                + "    for (\n" + "      // initialize result and counters\n" + "      var bc = 0, bs, buffer, idx = 0, output = '';\n"
                + "      // get next character\n" + "      buffer = str.charAt(idx++);\n"
                + "      // character found in table? initialize bit storage and add its ascii value;\n" + "      ~buffer && (bs = bc % 4 ? bs * 64 + buffer : buffer,\n"
                + "        // and if not first of each 4 characters,\n" + "        // convert the first 8 bits to one ascii character\n"
                + "        bc++ % 4) ? output += String.fromCharCode(255 & bs >> (-2 * bc & 6)) : 0\n" + "    ) {\n"
                + "      // try to find character in table (0-63, not found => -1)\n" + "      buffer = chars.indexOf(buffer);\n" + "    }\n"
                + "    return output;\n" + "  };"
                + "var b1 = function(str) {\n"
                + "    return btoa(encodeURIComponent(str).replace(/%([0-9A-F]{2})/g,\n"
                + "        function toSolidBytes(match, p1) {\n"
                + "            return String.fromCharCode(\"0x\" + p1);\n"
                + "        }));\n"
                + "};\n\n"
                + "var b2 = function(str) {\n"
                + "    return decodeURIComponent(atob(str).split(\"\").map(function(c) {\n"
                + "        return \"%\" + (\"00\" + c.charCodeAt(0).toString(16)).slice(-2);\n"
                + "    }).join(\"\"));\n"
                + "};\n"
                + "a = x.substr(2);\n" + "for (var i = 4; i > -1; i--) {\n"
                + "    if (exist(v[\"bk\" + i])) {\n" + "        if (v[\"bk\" + i] != \"\") {\n"
                + "            a = a.replace(\"//\" + b1(v[\"bk\" + i]), \"\");\n" + "        }\n" + "    }\n"
                + "}\n" + "try {\n" + "    a = b2(a);\n" + "} catch (e) {\n"
                + "    a = \"\"\n" + "}\n";

        // result stays null only when evaluate itself throws; parseEntries then skips that entry.
        String result = null;
        try {
            result = JsEvaluator.evaluate(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final StreamCollection parseInfo(String html, RequestConfig requestConfig) {
        // Stream lists for this source come from getClips, so this always returns null.
        return null;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // T is inferred as RuntimeException at call sites, so the checked throwable leaves without
        // wrapping; the return type only lets callers write throw rethrow(th).
        throw (T) th;
    }

}
