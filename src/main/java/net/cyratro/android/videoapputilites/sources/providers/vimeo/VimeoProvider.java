/*
 * Turns Vimeo pages and player configuration JSON into videos and streams. parseVideoDetails reads
 * twitter meta tags from a vimeo.com page to build one video link. parseInfo cuts the config
 * object out of player HTML, and getDefaultVideo fetches a config url directly; both then hand the
 * JSON to parseConfigJson. That method reads the title and thumbnail from video, MP4 files from
 * request.files.progressive, and HLS variants by loading each cdn's playlist through HlsParser.
 */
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

public final class VimeoProvider extends VideoSourceBase {
    @Override
    public final void setup() {
        this.sourceName = "Vimeo";
        this.urlPatterns = Arrays.asList("^http(s)?://(www\\.)?vimeo\\.com");
        this.iframePatterns = Arrays.asList("^https?://player\\.vimeo\\.com/video/\\d+");
        // In the embed pattern, "?" applies only to the final g, so both ".../config" and
        // ".../confi" match.
        this.embedPatterns = Arrays.asList("^https?://player\\.vimeo\\.com/video/\\d+/config?");
    }

    @Override
    public final ResultCollector parseVideoDetails(String html) {
        ResultCollector searchResult = null;
        // Only pages with a twitter:player URL give a result; a query or path may follow the
        // numeric id.
        String clip = firstMatch(html, "<meta name=\"twitter:player\" content=\"(https?://player\\.vimeo\\.com/video/\\d+[^\"]*)\">");
        // Without a player url the result is null, not an empty collector; title and thumbnail may
        // each be null when their tags are missing.
        if (clip != null) {
            String thumbnail = firstMatch(html, "<meta name=\"twitter:image\" content=\"([^\"]+)\">");
            String title = firstMatch(html, "<meta name=\"twitter:title\" content=\"([^\"]+)\">");

            searchResult = new ResultCollector();
            VideoResult searchItem = new VideoResult(MediaKind.VIDEO);
            searchItem.sourceName = this.sourceName;
            searchItem.addLink(clip, title, thumbnail);
            searchResult.addResult(searchItem);
        }
        return searchResult;
    }

    @Override
    public final StreamCollection parseInfo(String html, RequestConfig requestConfig) {
        // The lazy match takes the first assigned object literal ending in "};". The ";" stays in
        // the group and must be tolerated by the JSON parser.
        Matcher m = Pattern.compile("=\\s*(\\{\".*?\\};)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE).matcher(html);
        // A page with no such assigned object gives null.
        if (!m.find()) {
            return null;
        }

        return parseConfigJson(m.group(1));
    }

    @Override
    public final VideoResult getDefaultVideo(String url) {
        VideoResult videoResult = null;
        RequestConfig requestConfig = new RequestConfig();
        // setup assigns no userAgent, so this uses whatever VideoSourceBase holds.
        requestConfig.userAgent = this.userAgent;
        String json = null;
        try {
            // A fetch failure is only logged; json stays null and null is returned.
            json = HttpHelper.fetch(url, requestConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json != null) {
            VideoResult video = new VideoResult(MediaKind.VIDEO);
            video.sourceName = this.sourceName;
            // The groupsLoaded flag is set before parsing, so it is set on every result returned.
            video.groupsLoaded = true;

            StreamCollection streams = parseConfigJson(json);
            // parseConfigJson gives null for invalid JSON or a config without request.files, and
            // then no result is returned at all.
            if (streams != null) {
                // The link url is the config url itself; it is marked ready with the parsed
                // streams attached.
                VideoSource source = video.addLink(url, streams.result.title, streams.result.thumbnail);
                source.streams = streams;
                source.ready = true;

                videoResult = video;
            }
        }
        return videoResult;
    }

    /**
     * Returns null unless the config has request.files; title and thumbnail are optional.
     */
    private static StreamCollection parseConfigJson(String json) {
        StreamCollection streamCollection;
        try {
            JSONObject config = new JSONObject(json);
            streamCollection = new StreamCollection();
            VideoDetails videoDetails = new VideoDetails();
            streamCollection.result = videoDetails;

            if (config.has("video")) {
                JSONObject video = config.getJSONObject("video");
                if (video.has("title")) {
                    videoDetails.title = StringUtils.unescapeUnicode( video.getString("title"));
                }
                if (video.has("thumbs")) {
                    JSONObject thumbs = video.getJSONObject("thumbs");
                    // The first key present in this order wins. Example: thumbs holding only 640
                    // and 1280 gives the 640 url.
                    Iterator<String> it = Arrays.asList("base", "640", "960", "1280").iterator();
                    while (it.hasNext()) {
                        String size = it.next();
                        if (thumbs.has(size)) {
                            videoDetails.thumbnail = thumbs.getString(size);
                            break;
                        }
                    }
                }
            }

            if (config.has("request")) {
                JSONObject request = config.getJSONObject("request");
                if (request.has("files")) {
                    JSONObject files = request.getJSONObject("files");
                    if (files.has("progressive")) {
                        JSONArray progressive = files.getJSONArray("progressive");

                        for (int i = 0; i < progressive.length(); i++) {
                            JSONObject current = progressive.getJSONObject(i);
                            // Entries lacking url, width or height are skipped. quality is read
                            // unchecked, so a missing one throws JSONException and the whole
                            // method returns null.
                            if (current != null && current.has("url") && current.has("width") && current.has("height")) {
                                // The height fills both the height slot and the numeric slot after
                                // it.
                                streamCollection.addStream(new StreamInfo(
                                        current.getString("url"),
                                        StreamInfo.StreamType.MP4,
                                        current.getInt("width"),
                                        current.getInt("height"),
                                        current.getInt("height"),
                                        current.getString("quality")));
                            }
                        }
                        // Sorting runs before any HLS streams are added, so they are not part of
                        // this sort.
                        streamCollection.sortStreams();
                    }

                    if (files.has("hls")) {
                        JSONObject hls = files.getJSONObject("hls");
                        if (hls.has("cdns")) {
                            JSONObject cdns = hls.getJSONObject("cdns");
                            JSONArray cdnNames = cdns.names();
                            // names() is null for an empty cdns object. Every cdn in it is loaded,
                            // so one config can trigger several HlsParser.parse calls.
                            if (cdnNames != null && cdnNames.length() > 0) {
                                for (int j = 0; j < cdnNames.length(); j++) {
                                    String cdnName = cdnNames.getString(j);

                                    JSONObject cdn = cdns.getJSONObject(cdnName);
                                    if (cdn != null) {
                                        // getString throws rather than return null when url is
                                        // missing, which ends in the catch below.
                                        String url = cdn.getString("url");
                                        if (url != null) {
                                            // The ?f=dash text is removed from the url before
                                            // HlsParser.parse loads it.
                                            streamCollection.addStreams(HlsParser.parse(url.replace("?f=dash", "")));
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
