package net.cyratro.android.recastes.pageview;

import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;

import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;

/**
 * Most callbacks come only while UI events are enabled. onVideoItemsAdded receives only items new
 * to the current page.
 */
public interface PageViewListener {
    void onReceivedTitle(String title);

    void onPageStarted(String url);

    void onPageFinished(WebView view, String url);


    void onPageReady();

    void onCloseWindow(WebView view);

    boolean onCreateWindow(Message message);

    void onProgress(int progress);


    void onCustomViewChanged(FrameLayout view, boolean fullscreen);

    View getLoadingView(boolean fullscreen);

    void onVideoItemsAdded(PageView view, List<VideoResult> items);

    void onVideoInfoUpdated(PageView view, ResultCollector pageInfo);

    void populateContextMenu(ContextMenu menu, WebView.HitTestResult hitTestResult);
}
