/*
 * Turns a temporary link on the drive content proxy into a single-link video result, but only when
 * a HEAD request reports a video content type. setup registers the source name and the embed
 * pattern. getDefaultVideo probes the url and builds a result whose one group holds one ready
 * source for that same url. parseVideoDetails and parseInfo return null.
 */
package net.cyratro.android.videoapputilites.extractor.amazon;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.HttpResponse;
import net.cyratro.android.videoapputilites.http.RequestConfig;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.sources.VideoSourceBase;

public final class AmazonCloudDriveExtractor extends VideoSourceBase {
	
	@Override
    public final void setup() {
		sourceName = "AmazonCloudDrive";

		// The pattern is anchored at the start and accepts http or https, so only urls that begin
		// with the proxy's templink path match; anything after that path is accepted.
		embedPatterns = Arrays.asList(
		"^https?://content-na.drive.amazonaws.com/cdproxy/templink/"
		);
	}

	@Override
	public final ResultCollector parseVideoDetails(String html) {
		return null;
	}

	@Override
	public final StreamCollection parseInfo(String html, RequestConfig config) {
		return null;
	}
	
	@Override
	public final VideoResult getDefaultVideo(String url) {

		RequestConfig config = new RequestConfig();
		HttpResponse response = null;
		try {
			// A HEAD request fetches only the headers. On IOException the trace is printed,
			// response stays null and the method returns null.
			response = HttpHelper.fetchHead(url, config);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		if (response != null) {
			// Only the first Content-Type value is checked, so "video/mp4" is accepted and
			// "text/html" is rejected.
			List<String> values = response.headers.get("Content-Type");
			if (values != null && values.size() > 0) {
				String value = values.get(0);
				if (!TextUtils.isEmpty(value) && value.startsWith("video/")) {
					
					VideoResult result = new VideoResult(MediaKind.SINGLE_LINK);
			        result.sourceName = sourceName;
			        // The single group is built here, so it is already loaded.
			        result.groupsLoaded = true;
		            // The link is the requested url; the result then satisfies getSingleLink, so
		            // its getters fall back to this source.
		            VideoSource source = result.addLink(url, null, null);
		            source.ready = true;
		            // Builds streams from the same url; with no pipe this is one HTML5 stream, and
		            // the streams get no title.
		            source.parseUrls(url);
					
					return result;
				}
			}
		}
		
        // Reached when there is no response, no Content-Type value, or a value that does not start
        // with "video/".
        return null;
	}
}
