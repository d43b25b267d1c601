package net.cyratro.android.recastes.pageview.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import net.cyratro.android.videoapputilites.sources.VideoSourceBase;

/**
 * This javascript bridge pushes some calls from Javascript to us
 */
public final class JsBridge
{
	// Context used for showing toasts
	private Context context;

	// Bridge callback to push back across
	private BridgeCallback callback;

	/**
	 * Constructs the JavaScript interface
	 */
	public JsBridge(final Context context, final BridgeCallback callback)
	{
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Show a toast from the web page
	 */
	@android.webkit.JavascriptInterface
	public final void toast(final String text)
	{
		// A null text still shows a toast, so the page can tell that the call arrived.
		if (text != null)
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, "*** Wrong text", Toast.LENGTH_LONG).show();
	}

	/**
	 * Log a message to the Java layer (currently ignored)
	 */
	@android.webkit.JavascriptInterface
	public final void log(final String text)
	{
	}

	/**
	 * Process an IFrame URL
	 */
	@android.webkit.JavascriptInterface
	public final void processIFrame(final String url)
	{
		// Null and empty URLs are dropped here, so handleIFrame never receives them.
		if (!TextUtils.isEmpty(url))
			callback.handleIFrame(url);
	}

	/**
	 * Process video URLs, ignoring empty and data: URLs
	 */
	@android.webkit.JavascriptInterface
	public final void processVideoUrls(final String stream, final String token, final String expire)
	{
		// Only a non-empty stream that does not start with "data:" reaches the callback. Token and
		// expire are passed on unchecked and may be null.
		if (!TextUtils.isEmpty(stream) && !stream.startsWith("data:"))
			callback.handleVideoUrls(stream, token, expire);
	}

	/**
	 * Upload the given page
	 */
	@android.webkit.JavascriptInterface
	public final void uploadPageContent(final String pageUrl, final String pageText)
	{
		// Passed through with no check, so handleUpload must accept null or empty arguments.
		callback.handleUpload(pageUrl, pageText);
	}

	/**
	 * Fix up an IFrame URL derived in JavaScript
	 */
	@android.webkit.JavascriptInterface
	public final String fixIFrameUrl(final String url)
	{
		// Null and empty input is returned as given rather than normalized.
		if (!TextUtils.isEmpty(url))
			return VideoSourceBase.normalizeUrl(url);
		return url;
	}

	/**
	 * Also exposed to script, so page code that calls toString gets this fixed label.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public final String toString()
	{
		return "JSI object";
	}
}
