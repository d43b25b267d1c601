package net.cyratro.android.videoapputilites.moonwalk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyratro.android.videoapputilites.hls.HlsParser;
import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;
import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.sources.VideoSourceBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moonwalk serial player (an iframe http://moonwalk.cc/serial/TOKEN/iframe), shown as a channel of
 * seasons. The player page reads:
 *
 * <pre>
 * &lt;title&gt;Serial title&lt;/title&gt;
 * var seasons = [{"season": 1, "episodes": [1, 2, 3]}, {"season": 2, "episodes": [1, 2]}];
 * var manifest = "http://host/path/index.m3u8";
 * </pre>
 *
 * seasons lists every season with its episode numbers; manifest is the HLS playlist of the episode
 * the URL's ?season=S&amp;episode=E asks for (the first episode without them).
 */
public final class MoonwalkParser extends VideoSourceBase {
    @Override
    public final void setup() {
        this.sourceName = "Moonwalk";
        // Episode URLs are the player URL with a query, so they match these patterns too.
        this.iframePatterns = Arrays.asList("^https?://moonwalk\\.cc/serial/[^/?]+/iframe");
        // The same list, so getPlaylist (player URLs) and getInfo (iframe URLs) accept every URL
        // this source claims.
        this.playerPatterns = this.iframePatterns;
    }

    @Override
    public final ResultCollector parseVideoDetails(String html) {
        // Always null for this source.
        return null;
    }

    /** The player as a channel result; its seasons load through getPlaylist when it is chosen. */
    @Override
    public final VideoResult createVideo(String html, RequestConfig rc) {
        VideoResult result = new VideoResult(MediaKind.CHANNEL);
        result.sourceName = this.sourceName;
        result.setUrl(rc.url);
        result.setTitle(firstMatch(html, "<title>([^<]*)</title>"));
        return result;
    }

    /**
     * One ready group per season, each holding a link per episode to the player URL with that
     * season and episode.
     */
    @Override
    public final List<VideoGroup> getPlaylist(String url) {
        RequestConfig rc = new RequestConfig();
        rc.userAgent = this.userAgent;
        String html = HttpHelper.fetch(url, rc);
        // A failed fetch leaves html null. The lazy .*? ends at the first "];", so inner episode
        // arrays, closed by "]}", don't cut the match short. The dot does not match newlines, so
        // the array must sit on one line.
        String seasons = (html == null) ? null : firstMatch(html, "var seasons\\s*=\\s*(\\[.*?\\]);");
        if (seasons == null) {
            return null;
        }

        // Drops any season and episode query, so episode links build on the bare player URL. For
        // example, ".../iframe?season=2&episode=1" becomes ".../iframe".
        int query = url.indexOf('?');
        String player = (query == -1) ? url : url.substring(0, query);
        List<VideoGroup> groups = new ArrayList<>();
        try {
            // A missing key or a non-integer value anywhere makes the whole playlist null, not
            // just that season.
            JSONArray list = new JSONArray(seasons);
            for (int i = 0; i < list.length(); i++) {
                JSONObject season = list.getJSONObject(i);
                int number = season.getInt("season");
                VideoGroup group = VideoGroup.create(true);
                // Groups carry the season number as position, not the index in the array.
                group.position = number;
                group.title = "Season " + number;

                JSONArray episodes = season.getJSONArray("episodes");
                for (int j = 0; j < episodes.length(); j++) {
                    int episode = episodes.getInt(j);
                    VideoSource link = new VideoSource();
                    // Season 2, episode 1 gives ".../iframe?season=2&episode=1", whose page names
                    // that episode's manifest.
                    link.setUrl(player + "?season=" + number + "&episode=" + episode);
                    link.setTitle("Episode " + episode);
                    link.position = episode;
                    group.sources.add(link);
                }
                groups.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // An empty list when the page gives "[]". Null means no seasons found or bad JSON.
        return groups;
    }

    /** The page's manifest expanded by HlsParser; null when the page names none. */
    @Override
    public final StreamCollection parseInfo(String html, RequestConfig rc) {
        // Only a double-quoted value followed by ";" matches.
        String manifest = firstMatch(html, "var manifest\\s*=\\s*\"([^\"]+)\";");
        if (manifest == null) {
            return null;
        }
        StreamCollection streams = HlsParser.parse(manifest);
        // The page's <title> replaces whatever title the collection had.
        streams.result.title = firstMatch(html, "<title>([^<]*)</title>");
        return streams;
    }
}
