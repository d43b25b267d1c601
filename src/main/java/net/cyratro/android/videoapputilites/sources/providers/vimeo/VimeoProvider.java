package net.cyratro.android.videoapputilites.sources.providers.vimeo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.hls.HlsParser;
import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.media.stream.VideoDetails;
import net.cyratro.android.videoapputilites.sources.VideoSourceBase;
import net.cyratro.android.videoapputilites.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provider for vimeo pages and player config: it reads links from Twitter card meta tags and
 * streams from the player config JSON.
 */
public final class VimeoProvider extends VideoSourceBase {
    @Override
    public final void setup() {
        this.sourceName = "Vimeo";
        this.urlPatterns = Arrays.asList("^http(s)?://(www\\.)?vimeo\\.com");
        this.iframePatterns = Arrays.asList("^https?://player\\.vimeo\\.com/video/\\d+");
        this.embedPatterns = Arrays.asList("^https?://player\\.vimeo\\.com/video/\\d+/config?");
    }

    @Override
    public final ResultCollector parseVideoDetails(String str) {
        ResultCollector searchResult = null;
        // Only pages with a twitter:player URL give a result; a query or path may follow the
        // numeric id.
        String clip = firstMatch(str, "<meta name=\"twitter:player\" content=\"(https?://player\\.vimeo\\.com/video/\\d+[^\"]*)\">");
        if (clip != null) {
            String thumbnail = firstMatch(str, "<meta name=\"twitter:image\" content=\"([^\"]+)\">");
            String title = firstMatch(str, "<meta name=\"twitter:title\" content=\"([^\"]+)\">");

            searchResult = new ResultCollector();
            VideoResult searchItem = new VideoResult(MediaKind.VIDEO);
            searchItem.sourceName = this.sourceName;
            searchItem.addLink(clip, title, thumbnail);
            searchResult.addResult(searchItem);
        }
        // Null, not an empty collector, when the page has no player meta tag.
        return searchResult;
    }

    @Override
    public final StreamCollection parseInfo(String str, RequestConfig requestConfig) {
        // Flag 106 is CASE_INSENSITIVE, MULTILINE, DOTALL and UNICODE_CASE. The lazy match takes
        // the first assigned object literal ending in "};". The ";" stays in the group and must be
        // tolerated by the JSON parser.
        Matcher m = Pattern.compile("=\\s*(\\{\".*?\\};)", 106).matcher(str);
        if (!m.find()) {
            return null;
        }

        return parseConfigJson(m.group(1));
    }

    @Override
    public final VideoResult getDefaultVideo(String str) {
        VideoResult videoResult = null;
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.userAgent = this.userAgent;
        String contentStr = null;
        try {
            contentStr = HttpHelper.fetch(str, requestConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentStr != null) {
            VideoResult streamGroup = new VideoResult(MediaKind.VIDEO);
            streamGroup.sourceName = this.sourceName;
            // The drm flag is set before parsing, so it is set on every result returned.
            streamGroup.drm = true;

            // The fetched body is treated as bare config JSON, not as an HTML page.
            StreamCollection stream = parseConfigJson(contentStr);
            if (stream != null) {
                // The result is returned only when the config parsed and had a request section;
                // otherwise the method returns null.
                VideoSource streamEntry = streamGroup.addLink(str, stream.result.title, stream.result.thumbnail);
                streamEntry.streams = stream;
                streamEntry.ready = true;

                videoResult = streamGroup;
            }
        }
        return videoResult;
    }

    /**
     * Returns null on malformed JSON or when "request" or "request.files" is absent, even if a
     * title was found.
     */
    private static StreamCollection parseConfigJson(String str) {
        StreamCollection streamCollection;
        try {
            JSONObject jSONObject = new JSONObject(str);
            streamCollection = new StreamCollection();
            VideoDetails videoDetails = new VideoDetails();
            streamCollection.result = videoDetails;

            if (jSONObject.has("video")) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("video");
                if (jSONObject2.has("title")) {
                    videoDetails.title = StringUtils.unescapeUnicode( jSONObject2.getString("title"));
                }
                if (jSONObject2.has("thumbs")) {
                    JSONObject jSONObject3 = jSONObject2.getJSONObject("thumbs");
                    // The first key present in this order wins, so "base" is chosen over the
                    // larger sizes.
                    Iterator it = Arrays.asList("base", "640", "960", "1280").iterator();
                    while (it.hasNext()) {
                        String str2 = (String) it.next();
                        if (jSONObject3.has(str2)) {
                            videoDetails.thumbnail = jSONObject3.getString(str2);
                            break;
                        }
                    }
                }
            }

            if (jSONObject.has("request")) {
                JSONObject jSONObject4 = jSONObject.getJSONObject("request");
                if (jSONObject4.has("files")) {
                    JSONObject jSONObject5 = jSONObject4.getJSONObject("files");
                    if (jSONObject5.has("progressive")) {
                        JSONArray jSONArray = jSONObject5.getJSONArray("progressive");

                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject current = jSONArray.getJSONObject(i);
                            // Entries missing url, width or height are skipped. A present entry
                            // with no "quality" throws, and this returns null.
                            if (current != null && current.has("url") && current.has("width") && current.has("height")) {
                                streamCollection.addStream(new StreamInfo(
                                        current.getString("url"),
                                        StreamInfo.StreamType.MP4,
                                        current.getInt("width"),
                                        current.getInt("height"),
                                        current.getInt("height"),
                                        current.getString("quality")));
                            }
                        }
                        // Sorting covers only the progressive streams; HLS streams added below
                        // come after them.
                        streamCollection.sortStreams();
                    }

                    if (jSONObject5.has("hls")) {
                        JSONObject jSONObject6 = jSONObject5.getJSONObject("hls");
                        if (jSONObject6.has("cdns")) {
                            JSONObject jSONObject7 = jSONObject6.getJSONObject("cdns");
                            JSONArray names = jSONObject7.names();
                            if (names != null && names.length() > 0) {
                                for (int i2 = 0; i2 < names.length(); i2++) {
                                    String optString = names.getString(i2);

                                    // Each CDN adds its own HLS variants, so the same renditions
                                    // may appear once per CDN.
                                    JSONObject url = jSONObject7.getJSONObject(optString);
                                    if (url != null) {
                                        optString = url.getString("url");
                                        if (optString != null) {
                                            // "?f=dash" is removed from the url before it is given
                                            // to HlsParser.
                                            streamCollection.addStreams(HlsParser.parse(optString.replace("?f=dash", "")));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return streamCollection;
                }
                return null;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            streamCollection = null;
        }
        return streamCollection;
    }

}
