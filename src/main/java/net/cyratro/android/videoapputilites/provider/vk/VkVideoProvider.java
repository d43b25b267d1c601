/*
 * Turns the HTML of a VK embed page into a StreamCollection of playable stream URLs. setup
 * registers the source name, one iframe pattern for video_ext.php and an iPad Safari user agent,
 * and gives no direct URL patterns. parseInfo flattens the page, returns null for privacy, missing
 * or removed pages, then reads either the source tags of an HTML5 player or a block of player
 * JavaScript variables, and sorts the streams it found. addHtml5Sources extends a collection of
 * HTML5 streams by probing other qualities, isVkVideoUrl tests a URL's shape, and
 * parseVideoDetails gives no results.
 */
package net.cyratro.android.videoapputilites.provider.vk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.sources.VideoSourceBase;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.media.stream.VideoDetails;
import net.cyratro.android.videoapputilites.util.UrlUtils;
import net.cyratro.android.videoapputilites.http.RequestConfig;

public final class VkVideoProvider extends VideoSourceBase {
    
    @Override
    public final void setup() {
        this.sourceName = "VK.COM";
        this.urlPatterns = Arrays.asList();
        this.iframePatterns = Arrays.asList("^https?://vk.com/video_ext.php\\?");
        this.userAgent = "Mozilla/5.0 (iPad; CPU OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1";
    }
    
    @Override
    public final ResultCollector parseVideoDetails(String html) {
        return null;
    }
    
    @Override
    public final StreamCollection parseInfo(String html, RequestConfig config) {
        // Line breaks are dropped and double spaces are halved in a single pass, so four spaces
        // become two rather than one; every pattern below runs on this flattened text.
        html = html.replace("\n", "").replace("\r", "").replace("  ", " ");
        
        // check if access is restricted
        if (html.contains("Данная видеозапись закрыта приватностью и не доступна для просмотра") || html.contains("Данная видеозапись скрыта настройками приватности и недоступна для просмотра")) {
            return null;
        }
    
        // no video found
        if (html.contains("No videos found")) {
            return null;
        }
    
        // removed from public access
        if (html.contains("This video has been removed from public access") || html.contains("Это видео изъято из публичного доступа")) {
            return null;
        }
    
        StreamCollection result = null;
    
        // parse iframe html5 player
        if (html.contains("<video") && html.contains("<source")) {
        
            // frame has HTML5 player
        
            Matcher streamsMatch = Pattern.compile("<source src=\"([^\"]+\\d{3}\\.mp4([^\"]*)?)\" type=\"video/mp4\"></source>", Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.MULTILINE).matcher(html);
            // The collection exists as soon as the page has both video and source tags, so a
            // source tag that fails the pattern still yields a non-null result with no streams.
            result = new StreamCollection();
            int offset = 0;
            // find(offset) resets the matcher and searches from offset, which moves to the end of
            // each matched URL, so every source tag is visited once; the URL must end in three
            // digits before ".mp4", e.g. "clip.720.mp4?extra=1", with group 2 holding "?extra=1".
            while (streamsMatch.find(offset)) {
                String streamUrl = streamsMatch.group(1);
                // The value parsed from the URL is passed as both numeric arguments of addStream.
                int resolution = UrlUtils.parseResolution(streamUrl);
                result.addStream(streamUrl, StreamInfo.StreamType.VK, resolution, resolution);
                offset = streamsMatch.end(1);
            }
        
            result.result = new VideoDetails();
        
            Matcher posterMatch = Pattern.compile("poster=\"([^\"]+)\"", Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.MULTILINE).matcher(html);
            if (posterMatch.find()) {
                result.result.thumbnail = posterMatch.group(1);
            }
            // Only the poster attribute is read from the HTML5 frame; the title is a fixed
            // placeholder.
            result.result.title = "unknown title";
        } else {
        
            // parse flash player or normal html5 page
            Matcher videoMatch = Pattern.compile("<img[^>]*id=\"player_thumb\" src=\"([^\"]+)\"/?></div>.*?var video_host = '([^']+)';.*?var video_uid = '([^']+)';.*?var video_vtag = '([^']+)';.*?var video_no_flv = (\\d+);.*?var video_max_hd = '(\\d+)';.*?var video_title = '([^']*)';.*?var video_author = '([^']*)'", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.MULTILINE).matcher(html);
            // The one pattern needs all eight variables in this order; if any is missing or out of
            // order, nothing is found, result stays null and parseInfo returns null.
            if (videoMatch.find()) {
            
                VideoDetails video = new VideoDetails();
                video.thumbnail = videoMatch.group(1);
                video.host = videoMatch.group(2);
                video.uid = videoMatch.group(3);
                video.vtag = videoMatch.group(4);
                // Groups 5 and 6 hold digits only, so parseInt fails only on a run too long for
                // int, and that NumberFormatException leaves parseInfo.
                int videoNoFlv = Integer.parseInt(videoMatch.group(5));
                video.maxHd = Integer.parseInt(videoMatch.group(6));
                video.title = videoMatch.group(7);
                video.author = videoMatch.group(8);
            
                result = new StreamCollection();
                result.result = video;
            
                // A video_no_flv of 0 selects the single url240 stream typed VK_FLV; any other
                // number reads the mp4 urls instead.
                if (videoNoFlv == 0) {
                    // only the flash stream "url240" is taken
                    Matcher highQualityMatch = Pattern.compile("\"url240\":\"([^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.MULTILINE).matcher(html);
                    // Without "url240" the collection keeps no stream.
                    if (highQualityMatch.find()) {
                        String streamUrl = highQualityMatch.group(1).replace("\\/", "/");
                        result.addStream(streamUrl, StreamInfo.StreamType.VK_FLV, 240, 240);
                    }
                } else {
                    // mp4 streams with their quality in the url
                    Matcher qualityMatch = Pattern.compile("\"url\\d{3}\":\"([^\"]+\\.\\d{3}\\.mp4([^\"]*)?)\"", Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.MULTILINE).matcher(html);
                    // Each key is "url" plus three digits and its value must end in ".NNN.mp4"
                    // plus an optional suffix, e.g. "url480" with "v.480.mp4?x"; the offset moves
                    // past the whole match each time.
                    int offset = 0;
                    while (qualityMatch.find(offset)) {
                        String streamUrl = qualityMatch.group(1).replace("\\/", "/");
                        int resolution = UrlUtils.parseResolution(streamUrl);
                        result.addStream(streamUrl, StreamInfo.StreamType.VK, resolution, resolution);
                        offset = qualityMatch.end();
                    }
                }
            
            }
        
        }
    
        // result is null only when the player-variable pattern failed; otherwise its streams are
        // sorted, even when none were added.
        if (result != null) {
            result.sortStreams();
        }
        return result;
    }
    
    /**
     * Needs a collection whose HTML5 streams start with a URL on a .vk.me host ending in
     * "<bitrate>.mp4"; it adds each quality among 240, 360, 480 and 720 not yet listed whose
     * swapped URL passes UrlUtils.isReachable.
     */
    public static void addHtml5Sources(StreamCollection collection) {
        if (collection == null) {
            return;
        }
        // Reads the HTML5 streams VideoSource.addSources adds its links as; a missing key gives null
        // and size() would throw.
        List<StreamInfo> list = collection.streamsByType.get(StreamInfo.StreamType.HTML5);
        if (list.size() == 0) {
            return;
        }
        
        if (!list.get(0).url.contains(".vk.me/")) {
            return;
        }
        
        // probe the qualities that are not listed yet by swapping the quality in the first url
        String firstUrl = list.get(0).url;
        // Example: a first URL ending "a.360.mp4" with bitrate 360 gives filename "360.mp4", and
        // the candidates end "a.240.mp4", "a.480.mp4" and "a.720.mp4".
        String filename = list.get(0).bitrate + ".mp4";
        
        ArrayList<Integer> qualities = new ArrayList<>(Arrays.asList(240, 360, 480, 720));
        for (StreamInfo stream : list) {
            // A bitrate outside 240/360/480/720, or one already removed, leaves the list as it is.
            qualities.remove(stream.bitrate);
        }
        
        for (int quality : qualities) {
            // replace swaps every occurrence of the filename in the first URL, not just the last
            // one.
            String candidateUrl = firstUrl.replace(filename, quality + ".mp4");
            // One reachability check runs per remaining quality, at most four, one after another;
            // only reachable URLs are added, with the quality as both numeric arguments.
            if (UrlUtils.isReachable(candidateUrl)) {
                collection.addStream(candidateUrl, StreamInfo.StreamType.HTML5, quality, quality);
            }
        }
    }
    
    public static boolean isVkVideoUrl(String url) {
        // matches needs the whole string to fit the pattern: http or https, a host part with a dot
        // right before "vk.me/", and ".mp4" later on, so a bare vk.me host fails; null gives
        // false.
        return url != null && url.matches("https?://.*\\.vk\\.me/.*\\.mp4.*");
    }

}
