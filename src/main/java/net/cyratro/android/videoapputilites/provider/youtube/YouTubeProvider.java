/*
 * Scrapes YouTube watch page HTML into a single VideoResult for this source. setup registers
 * watch, embed and youtu.be URL patterns, reuses that list for iframes, and adds an embed pattern
 * that allows v= anywhere in the query. parseVideoDetails, createVideo and getDefaultVideo all end
 * in parseVideoInfo, and getDefaultVideo first downloads the watch page with the desktop user
 * agent. parseInfo returns null, so no stream collection comes from here.
 */
package net.cyratro.android.videoapputilites.provider.youtube;

import java.util.Arrays;

import net.cyratro.android.videoapputilites.sources.VideoSourceBase;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;

import org.apache.commons.lang3.StringEscapeUtils;

public final class YouTubeProvider extends VideoSourceBase {
    
    @Override
    public final void setup() {
        this.sourceName = "YouTube";
        this.urlPatterns = Arrays.asList("^http(s)?://(www\\.|m\\.)?youtube\\.com/watch\\?v=[^&]+(&|$)", "^http(s)?://(www\\.|m\\.)?youtube\\.com/embed/[^&]+(\\?|&|$)", "^http(s)?://youtu\\.be/[^&]+(\\?|&|$)");
        // iframePatterns refers to the same list object as urlPatterns, not a copy.
        this.iframePatterns = urlPatterns;
        this.embedPatterns = Arrays.asList("^http(s)?://(www\\.|m\\.)?youtube.com/watch(\\?|\\?.*&)v=[^&]+(&|$)");
        this.userAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36";
    }
    
    @Override
    public final ResultCollector parseVideoDetails(String html) {
        // A page parseVideoInfo cannot read gives an empty collector, not null.
        ResultCollector result = new ResultCollector();
        VideoResult item = parseVideoInfo(html);
        if (item != null) {
            result.addResult(item);
        }
        return result;
    }
    
    @Override
    public final StreamCollection parseInfo(String html, RequestConfig config) {
        return null;
    }
    
    @Override
    public final VideoResult createVideo(String html, RequestConfig config) {
        // config is not used; the result depends only on the HTML.
        return parseVideoInfo(html);
    }
    
    @Override
    public final VideoResult getDefaultVideo(String url) {
        RequestConfig config = new RequestConfig();
        config.userAgent = this.userAgent;
        
        // Only watch URLs give an id; group 4 is taken wherever v= sits in the query, e.g.
        // "watch?feature=x&v=abc123&t=5" gives "abc123", while embed and youtu.be forms do not fit
        // this pattern.
        String videoId = match_group(url, "^http(s)?://(www\\.|m\\.)?youtube.com/watch(\\?|\\?.*&)v=([^&]+)(&|$)", 4);
        if (videoId == null) {
            return null;
        }
        // The page is fetched from a plain www watch URL rebuilt from the id, so other query
        // parameters are dropped.
        String watchUrl = "http://www.youtube.com/watch?v=" + videoId;
        
        String html = null;
        // A failed download is printed and swallowed; html stays null and the method returns null.
        try {
            html = HttpHelper.fetch(watchUrl, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (html != null) {
            return parseVideoInfo(html);
        }
        
        return null;
    }
    
    private VideoResult parseVideoInfo(String html) {
        // Title sources are tried in order: the itemprop meta tag, a JSON "title" field, then the
        // title tag minus " - YouTube"; with no title, no result is built.
        String title = firstMatch(html, "<meta itemprop=\"name\" content=\"([^\"]+)\">");
        if (title == null) {
            title = firstMatch(html, "\"title\":\"([^\"]+)\",");
        }
        if (title == null) {
            title = firstMatch(html, "<title>([^<>]+) - YouTube</title>");
        }
        if (title == null) {
            return null;
        }
        
        String shortUrl = firstMatch(html, "<link itemprop=\"url\" href=\"([^\"]+)\">");
        if (shortUrl == null) {
            shortUrl = firstMatch(html, "<link rel=\"canonical\" href=\"([^\"]+)\">");
        }
        String videoId = null;
        if (shortUrl == null) {
            // The last fallback reads the id from escaped JSON in the page, a video_id key whose
            // quotes are backslash-escaped; the greedy group backs off so the closing backslash
            // stays out of the id.
            videoId = firstMatch(html, "\\\\\"video_id\\\\\": \\\\\"([^\"]+)\\\\\"");
            if (videoId != null) {
                shortUrl = "http://www.youtube.com/watch?v=" + videoId;
            }
        }
        if (shortUrl != null) {
            // HTML entities are decoded, e.g. "watch?v=abc&amp;t=5" becomes "watch?v=abc&t=5",
            // before the id is read from it.
            String videoUrl = StringEscapeUtils.unescapeHtml4(shortUrl);
            if (videoId == null) {
                // An id already taken from the JSON fallback is kept; otherwise it is read as
                // group 3 of the decoded URL.
                videoId = match_group(videoUrl, "^http(s)?://(www\\.|m\\.)?youtube\\.com/watch\\?v=([^&]+)(&|$)", 3);
            }
            String thumbnail = "http://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg";
            
            VideoResult item = new VideoResult(MediaKind.VIDEO);
            item.sourceName = sourceName;
            item.addLink(videoUrl, title, thumbnail);
            item.thumbnail = videoId;
    
            item.setUrl(videoUrl);
            return item;
        }
        
        return null;
    }
    
}
