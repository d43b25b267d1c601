package net.cyratro.android.recastes.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.pageview.PageView;
import net.cyratro.android.recastes.pageview.bridge.JsBridge;
import net.cyratro.android.videoapputilites.LocalSite;
import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app launched as the user starts it, with the sites a page and its providers fetch served by
 * LocalSite (the http proxy). Plays the page's part: the WebView's calls to the clients PageView
 * installed, and processor.js's calls to the jsi bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
    protected LocalSite site;
    protected MainActivity activity;
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        site = new LocalSite().asProxy();
        // loader tasks wait here until finishBackground, so the loading dialog can be seen
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
    }

    @After
    public void stop() {
        // Closes the proxy so it does not serve the next test.
        site.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void finishBackground() {
        // Idles after each task, so a task queued by a result delivered on the main looper runs in
        // the same call.
        while (!background.isEmpty()) {
            background.remove(0).run();
            idle();
        }
    }

    /** The user opens url from the address field; the WebView starts the page. */
    void open(String url) {
        ((TextView) activity.findViewById(R.id.url_field)).setText(url);
        activity.findViewById(R.id.go_btn).performClick();
        // The WebView does not call its client here, so the test reports the page start itself.
        client().onPageStarted(activity.currentPage, url, null);
        idle();
    }

    WebViewClient client() {
        return shadowOf(activity.currentPage).getWebViewClient();
    }

    JsBridge jsi() {
        return (JsBridge) shadowOf(activity.currentPage).getJavascriptInterface("jsi");
    }

    /** The page requests url (a resource, a frame). */
    void request(String url) {
        // The proxy answers only getUrl; any other method returns null, and a method with a
        // primitive return type would throw NullPointerException when unboxing it.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
        client().shouldInterceptRequest(activity.currentPage, request);
        idle();
    }

    /** processor.js uploads the page: its address and the HTML the server gave. */
    void upload(String url) {
        // The HTML is fetched from LocalSite, so it matches what the served page holds.
        jsi().uploadPageContent(url, HttpHelper.fetch(url, new RequestConfig()));
        idle();
    }

    /** The user taps beside the list the page's finds opened. */
    void closeFramesList() {
        // Tapping the dialog's root view closes it.
        dialog("Dialog_new_frames_list").getView().performClick();
        idle();
    }

    void tapBadge() {
        ((android.view.View) activity.findViewById(R.id.sources_count).getParent()).performClick();
        idle();
    }

    /** The sources badge's count; "-" while the toolbar shows no badge. */
    String badge() {
        TextView count = (TextView) activity.findViewById(R.id.sources_count);
        return count == null || !count.isShown() ? "-" : count.getText().toString();
    }

    DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts a dialog's list shows in its rows, by view id. */
    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position; a hidden
            // text reads "-".
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.add(text.getVisibility() == android.view.View.VISIBLE ? text.getText().toString() : "-");
        }
        return texts;
    }

    /** The user taps row i of a dialog's list. */
    static void tap(ListView list, int i) {
        // Uses position i as the row id too.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    PageView page() {
        return activity.currentPage;
    }
}
