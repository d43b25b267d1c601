/*
 * Callbacks that the JavaScript bridge forwards IFrame URLs, video stream details and page uploads
 * to.
 */
package net.cyratro.android.recastes.pageview.bridge;

public interface BridgeCallback
{
	void handleIFrame(final String url);

	void handleVideoUrls(final String stream, final String token, final String expire);

	void handleUpload(final String pageUrl, final String pageContent);
}
