/*
 * WebView that gathers video results while pages load and hands them to a PageViewListener.
 * Results arrive three ways: the WebViewClient matches request URLs against the provider registry,
 * the BridgeCallback methods accept frames, link lists and page uploads from the JsBridge exposed
 * as jsi, and loadUrl diverts supported media URLs instead of navigating. Bridge and interception
 * results are written under a write lock, and each page start swaps in a fresh ResultCollector.
 * After an upload, a message to a Handler notifies the listener and reruns the processor script on
 * the handler's thread. Each stream or list load first cancels the task held in loadTask.
 */
package net.cyratro.android.recastes.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.cyratro.android.recastes.app.Application;
import net.cyratro.android.recastes.options.OptionsFragment;
import net.cyratro.android.recastes.pageview.bridge.BridgeCallback;
import net.cyratro.android.recastes.pageview.bridge.JsBridge;
import net.cyratro.android.videoapputilites.sources.VideoProvider;
import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;
import net.cyratro.android.videoapputilites.loader.VideoListListener;
import net.cyratro.android.videoapputilites.loader.VideoListTask;
import net.cyratro.android.videoapputilites.loader.VideoLoadListener;
import net.cyratro.android.videoapputilites.loader.VideoLoadTask;
import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.util.StreamUtils;
import net.cyratro.android.videoapputilites.util.VideoFormats;

/**
 * WebView that collects video links found on loaded pages
 */
public class PageView extends WebView implements BridgeCallback {

    private static String logTag = "PageView LOG";
    /**
     * Cleared by each load's result and error callbacks, so cancelLoad only finds a task that has
     * not reported yet.
     */
    public AsyncTask loadTask; // currently loading page data
    // ui proxy //
    public VideoChromeClient chromeClient;
    /**
     * Replaced on each page start, so anyone holding the old reference keeps the previous page's
     * results; package-private so ChannelGroupsListener can add groups.
     */
    ResultCollector videoPageInfo = new ResultCollector();
    // multithreading data lock //
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private Handler handler;
    private Context context;
    private PageViewListener listener;
    /**
     * Gates the page, window and full-screen callbacks to the listener; stays false until
     * setWebClientUIEventsEnabled(true).
     */
    private boolean uiEventsEnabled = false;
    private WebViewClient webViewClient;
    /**
     * True from onPageFinished until the next onPageStarted.
     */
    private boolean pageLoaded = false;  // true once page is loaded
    /**
     * Static, so the asset is read and patched once and shared by every PageView; if reading fails
     * it stays null and the next PageView tries again.
     */
    private static String processorScript; //read processor script to execute

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;


            try {
                if (processorScript == null) {
                    processorScript = StreamUtils.readString(context.getAssets().open("processor.js"));
                    // Both placeholders are filled before first use: debug output off, and the
                    // bridge name set to "jsi", the same name addJavascriptInterface registers.
                    processorScript = processorScript.replace("_DEBUG_", "false");
                    processorScript = processorScript.replace("_INTERFACE_NAME_", "jsi");
                }
            }
            catch (IOException ex){
                ex.printStackTrace();
            }

        // handler to update UI //
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // notify listener and execute processor script
                        // The listener is told here without checking uiEventsEnabled.
                        if(listener!=null)listener.onVideoInfoUpdated(PageView.this, videoPageInfo);
                        // Calls WebView's own loadUrl, which skips this class's media URL check.
                        if(processorScript != null) PageView.super.loadUrl(processorScript);
                        else{
                            Crashlytics.log("Handle MESSAGE_RUN_MAIN_SCRIPT on URL: " + getUrl());
                            Crashlytics.logException(new Exception("Handle MESSAGE_RUN_MAIN_SCRIPT with mScript is NULL. Current URL " + getUrl()));
                        }
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };


        setFocusableInTouchMode(true);

        // Takes focus on each touch and then returns false, so the WebView still handles the touch
        // itself.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                requestFocus();
                return false;
            }
        });
        // Both getters are overridden to build a new client on every call, so only the instances
        // stored here are attached; chromeClient must be set before setupFullScreenMode uses it.
        webViewClient = getWebViewClient();
        setWebViewClient(webViewClient);

        chromeClient = getWebChromeClient();
        setWebChromeClient(chromeClient);
        setupFullScreenMode(chromeClient);

        WebSettings settings = this.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load some HTTP content, as compatibility mode allows.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Before 4.2 a page could reach any public method of the bridge through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below that level no bridge is added, so none of the BridgeCallback methods can be
            // reached from page scripts.
            addJavascriptInterface(new JsBridge(context, this), "jsi");
        }


        // Needed for the processor script and for pages to reach the bridge.
        settings.setJavaScriptEnabled(true);
        //security
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // With multiple windows on, new-window requests reach onCreateWindow, which defers to the
        // listener.
        settings.setSupportMultipleWindows(true);
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Downloads go to another app through a VIEW intent for the URL; a missing handler or any
        // other failure is logged, not thrown.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                try {
                    PageView.this.context.startActivity(i);
                } catch (Exception ex) {
                    Crashlytics.log("Crash on download listener. URL: " + getUrl());
                    Crashlytics.logException(ex);
                }
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are enabled for this view from Lollipop on; older versions are
            // synced through CookieSyncManager in onPageFinished.
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // The listener gets the hit-test result for what lies under the press, whether or not UI
        // events are enabled.
        if (listener != null) listener.populateContextMenu(menu, getHitTestResult());
    }

    @Override
    public void destroy() {
        // The clients are detached before super.destroy, so later WebView callbacks no longer
        // reach this view's listener.
        loadUrl("about:blank");
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        super.destroy();
    }

    public final boolean isInFullScreen() {
        return this.chromeClient != null && this.chromeClient.fullScreen;
    }

    private void setupFullScreenMode(VideoChromeClient client){
        // Full-screen changes reach the listener only while UI events are enabled, but the loading
        // view is requested whatever that flag is.
        client.fullScreenListener = new VideoChromeClient.FullScreenListener(){
            @Override
            public void onCustomViewChanged(FrameLayout view, boolean inFullScreen) {
                if (listener != null && uiEventsEnabled)
                    listener.onCustomViewChanged(view, inFullScreen);
            }

            @Override
            public View getLoadingView(boolean inFullScreen) {

                if(listener != null)
                    return listener.getLoadingView(inFullScreen);

                return null;
            }
        };
    }

    @Override
    public VideoChromeClient getWebChromeClient() {
        return new VideoChromeClient() {
            @Override
            public final void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if (listener != null && uiEventsEnabled) listener.onCloseWindow(window);
            }

            @Override
            public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // Returning false when there is no listener or UI events are off means no new
                // window is created.
                if (listener != null && uiEventsEnabled) return listener.onCreateWindow(resultMsg);
                return false;
            }

            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                // Above 50 percent the script runs on every progress update, so it can run several
                // times before onPageFinished runs it again.
                if (newProgress > 50) {
                    PageView.super.loadUrl(PageView.processorScript);
                }
                if (listener != null && uiEventsEnabled)
                    listener.onProgress(newProgress);
            }

            @Override
            public final void onReceivedTitle(WebView view, String title) {
                // Titles of blank, empty or javascript: URLs are not reported; a null URL does not
                // count as blank, so its title is.
                if (listener != null && uiEventsEnabled && !isBlankUrl(
                        PageView.this.getUrl())) listener.onReceivedTitle(title);
            }


        };
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The reset happens before the listener is notified, so it receives the new, empty
                // collector.
                pageLoaded = false;
                //reset info
                this.onReset();
                super.onPageStarted(view, url, favicon);
                if (listener != null && uiEventsEnabled) {
                    listener.onPageStarted(url);
                    listener.onVideoInfoUpdated(PageView.this, videoPageInfo);
                }
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                pageLoaded = true;

                super.onPageFinished(view, url);
                // Empty URLs and about:blank, such as the page destroy loads, skip the listener,
                // cookie sync and script.
                if (!TextUtils.isEmpty(url) && !url.equals("about:blank")) {

                    if (listener != null && uiEventsEnabled) {
                        listener.onPageFinished(PageView.this, url);
                        listener.onPageReady();
                        listener.onVideoInfoUpdated(PageView.this, videoPageInfo);
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Before Lollipop, cookies are persisted through CookieSyncManager; later
                        // versions persist them on their own.
                        CookieSyncManager.getInstance().sync();
                    }
                    PageView.super.loadUrl(PageView.processorScript);
                }

            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // interceptUrl always returns null, so this returns false and the WebView loads
                // the URL itself; the call only records videos.
                return interceptUrl(url) != null;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Both overloads feed every subresource request, not just navigations, into the
                // scan; they run off the UI thread, which is why interceptUrl takes the lock.
                String requestUrl = request.getUrl().toString();
                return PageView.this.interceptUrl(requestUrl);
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB) //deprecated
            @Override
            public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return PageView.this.interceptUrl(url);
            }

            /**
             * resets collected video info when a new page starts loading
             */
            private void onReset() {
                // Swapping under the write lock means a thread already holding the lock finishes
                // with the old collector before the new one is installed.
                lock.writeLock().lock();
                try {
                    PageView.this.videoPageInfo = new ResultCollector();
                } finally {
                    lock.writeLock().unlock();
                }
            }
        };
    }


    public void setPageViewListener(PageViewListener listener) {
        this.listener = listener;
    }

    public void setWebClientUIEventsEnabled(boolean enabled) {
        this.uiEventsEnabled = enabled;
    }


    public void setUserAgent(OptionsFragment.UserAgent userAgent) {
        String userAgentText;
        // Each preset maps to a fixed mobile or desktop user agent string; CUSTOM reads the
        // application's stored value, and any other value gets the desktop string.
        switch (userAgent) {
            case IPAD:
                userAgentText = "Mozilla/5.0 (iPad; CPU OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1";
                break;
            case IPHONE:
                userAgentText = "Mozilla/5.0 (iPhone; CPU iPhone OS 10_0_1 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A403 Safari/602.1";
                break;
            case ANDROID:
                userAgentText = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6 Build/MOB31E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.124 Mobile Safari/537.36";
                break;
            case CUSTOM:
                userAgentText = Application.getInstance().getCustomUserAgent();
                break;
            default:
                userAgentText = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36";
                break;

        }
        getSettings().setUserAgentString(userAgentText);
    }

    public Bundle getState() {
        Bundle state = new Bundle();
        // saveState writes the back-forward history into the bundle so restoreState can rebuild
        // it.
        this.saveState(state);
        return state;
    }


    @Override
    public final void handleUpload(String url, String data) {

        // Uploads with an empty or about:blank page URL are ignored entirely, including the
        // handler message.
        if (!TextUtils.isEmpty(url) && !url.equals("about:blank")){
        lock.writeLock().lock();
        try{

            // The registry turns the page URL and its uploaded data into a collector of candidate
            // results.
            ResultCollector parsed = VideoSourceRegistry.getInstance().resolveVideo(url, data);

            if (parsed != null) {

                ResultCollector pageInfo = this.videoPageInfo;
                List<VideoResult> items = new ArrayList<>(); // only the results new to the page

                if (parsed != null) {
                    // Results whose non-empty URL is already on the page are skipped, and results
                    // with an empty URL are always added. E.g. parsed a, b, a with a already known
                    // adds only b.
                    for (VideoResult result : parsed.results) {
                        String id = result.getUrl();

                        if (!TextUtils.isEmpty(id) && (pageInfo.containsUrl(id)))
                            continue;

                        pageInfo.addResult(result);
                        items.add(result);
                    }
                    // Every parsed URL is appended to the page's list, skipped results included.
                    pageInfo.urls.addAll(parsed.urls);
                }

                // Only the new results are reported, and only if at least one was added.
                if (listener != null && uiEventsEnabled && items.size() > 0)
                    listener.onVideoItemsAdded(this, items);
            }

        }
        finally
        {
            lock.writeLock().unlock();
        }
        //notify listener and run processor script on the UI thread
        handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void loadUrl(String url) {


        // Supported media URLs become a direct video result and are not navigated to; every other
        // URL loads normally.
        if (VideoFormats.isSupported(url)) {
            handleVideoUrls(url, null, null);
        } else {
            super.loadUrl(url);
        }
    }


    @Override
    public String getTitle() {
        String title = super.getTitle();
        // Never returns null; a page without a title gives "".
        return title == null ? "" : title;
    }

    @Override
    public void goBack() {
        final WebBackForwardList list = copyBackForwardList();
        // Steps back over consecutive blank entries, one super.goBack each, stopping above index
        // 0; the final call makes the real step. E.g. [A, blank, B] at index 2: index 1 is blank,
        // so one goBack, then the final goBack lands on A.
        for (int pos = list.getCurrentIndex() - 1; pos > 0; --pos) {
            String url = list.getItemAtIndex(pos).getUrl();
            if (PageView.isBlankUrl(url)) super.goBack();
            else break;
        }
        super.goBack();
    }

    @Override
    public void goForward() {
        final WebBackForwardList list = copyBackForwardList();
        // Mirrors goBack forward but checks only up to the second-to-last entry, then always makes
        // one more step. E.g. [A, blank, B] at index 0: index 1 is blank, index 2 is not checked,
        // and two steps reach B.
        for (int pos = list.getCurrentIndex() + 1, l = list.getSize(); pos < l - 1; ++pos) {
            String url = list.getItemAtIndex(pos).getUrl();
            if (PageView.isBlankUrl(url)) super.goForward();
            else break;
        }
        super.goForward();
    }

    private static boolean isBlankUrl(String url) {
        // Null is not blank; about:blank, the empty string and javascript: URLs are.
        return url != null && ("about:blank".equals(url) || url.isEmpty() || url.startsWith("javascript:"));
    }

    /**
     * adds a found video item and notifies the listener
     */
    private void addVideoItem(VideoResult parsed) {
        // Callers in this class hold the write lock; the listener gets the whole collector and
        // then a one-item list, without checking uiEventsEnabled.
        videoPageInfo.addResult(parsed);
        if (this.listener != null) {
            this.listener.onVideoInfoUpdated(this, videoPageInfo);

            List<VideoResult> items = new ArrayList<>();
            items.add(parsed);
            this.listener.onVideoItemsAdded(this, items);
        }
    }

    /**
     * intercepts known urls if any new
     */
    private WebResourceResponse interceptUrl(String url) {
        String id = url.replace("http://www.", "http://");

        if (VideoFormats.isSupported(id)) {
            handleVideoUrls(id, null, null);
        } else {

            // Other URLs are matched to a provider; one the page has not yet recorded yields that
            // provider's default video.
            VideoProvider src = VideoSourceRegistry.getInstance().findSource(id);

            if (src != null) {
                lock.writeLock().lock();
                try {
                    if (!videoPageInfo.containsUrl(id)) {
                        VideoResult parsed = src.getDefaultVideo(id);
                        if(parsed != null) {
                            addVideoItem(parsed);
                            videoPageInfo.addUrl(id); // the result's own url may differ from the request
                        }
                    }
                } finally {
                    lock.writeLock().unlock();
                }
            }
        }

        return null;
    }

    /**
     * Returns the live collector, which is swapped out on each page start.
     */
    public ResultCollector getVideoPageInfo() {
        return videoPageInfo;
    }

    /**
     * returns number of videos found on the page
     */
    public int getFramesCount() {
        // Counts results in the current page's collector only.
        return videoPageInfo.results.size();
    }

    public final void loadVideoInfo(final VideoSource src, final LoadCallback callback) {
        // Cancels whatever load is running, since loadTask holds only one.
        cancelLoad();
        // A ready source answers at once from its cached streams, without onLoadStarted.
        if(src.ready)
            callback.onLoaded(src.streams);
        else {

            loadTask = new VideoLoadTask(new VideoLoadListener() {
                @Override
                public final void onStart() {
                    if (callback != null) callback.onLoadStarted();
                }

                @Override
                public final void onResult(StreamCollection streams) {

                    loadTask = null;

                    // Only a non-null result is cached on the source and added to the page; null
                    // still reaches the callback as failure.
                    if(streams != null) {
                        src.ready = true;
                        src.streams = streams;
                        videoPageInfo.addStreams(streams);
                    }

                    if (callback != null) callback.onLoaded(streams);
                }

                @Override
                public final void onError() {
                    loadTask = null;
                    if (callback != null) callback.onLoaded(null);
                }
            }, src.getUrl());

            // The empty Integer array fills the varargs; the task gets its URL from the
            // constructor.
            loadTask.execute(new Integer[0]);
        }
    }


    /**
     * The listener parameter hides the PageViewListener field in this method.
     */
    public final void loadVideoList(final VideoGroup collection, final PageScanListener listener){
        cancelLoad();
        // Same flow as loadVideoInfo: a ready group returns its cached sources, otherwise a
        // VideoListTask built with the group's title fetches, caches and adds them to the page.
        if(collection.ready)
            listener.onLoaded(collection.sources);
        else {

            loadTask = new VideoListTask(new VideoListListener() {
                @Override
                public final void onStart() {
                    if (listener != null) listener.onLoadStarted();
                }

                @Override
                public final void onResults(List<VideoSource> sources) {

                    loadTask = null;

                    if(sources != null) {
                        collection.ready = true;
                        collection.sources = sources;
                        videoPageInfo.addLinks(sources);
                    }

                    if (listener != null) listener.onLoaded(sources);
                }

                @Override
                public final void onError() {
                    loadTask = null;
                    if (listener != null) listener.onLoaded(null);
                }
            }, collection.title);

            loadTask.execute(new Integer[0]);
        }



    }

    /**
     * loadTask ends up null even when there was nothing to cancel; cancel(true) lets AsyncTask
     * interrupt the running thread.
     */
    public final void cancelLoad(){
        if(loadTask != null && !loadTask.isCancelled())
            loadTask.cancel(true);
        loadTask = null;
    }

    @Override
    public final void handleIFrame(String url) {

        lock.writeLock().lock();
        try {

            // An already known frame URL adds nothing; returning inside try still releases the
            // lock in finally.
            if (videoPageInfo.containsUrl(url)) return;


            // The registry turns the frame URL straight into a result; null adds nothing.
            VideoResult parsed = VideoSourceRegistry.getInstance().getDirectVideo(url);
            if (parsed != null) {
                addVideoItem(parsed);
                videoPageInfo.addUrl(url); // the result's own url may differ from the frame's
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public final void handleVideoUrls(String ids, String tag, String data) {  //id = all links joined by |
        if(ids==null)return;
        lock.writeLock().lock();
        try {

            // The whole joined string is both the dedupe key and the result's URL. E.g. "a|b"
            // makes one result whose single ready source holds a and b.
            if (videoPageInfo.containsUrl(ids)) return;

            String[] urls = ids.split("\\|");

            VideoResult video = new VideoResult();
            video.linkType = MediaKind.MEDIA_DIRECT;
            video.setUrl(ids);

            VideoSource src = video.addLink(ids, tag, data);
            // Marked ready with its links filled in, so loadVideoInfo answers at once and starts
            // no task for it.
            src.ready = true;
            src.addSources(urls, tag, data);

            addVideoItem(video);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            lock.writeLock().unlock();
        }


    }
}
