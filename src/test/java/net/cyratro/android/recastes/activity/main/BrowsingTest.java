/*
 * Exercises MainActivity's browsing controls in Robolectric, driving its views and the current
 * PageView's WebView clients directly. Each test launches the activity as the launcher would, and
 * the static editing flag is cleared before and after, so no test inherits another's edit mode.
 * type submits text through the IME action or the go button and reads back what the page loaded,
 * and shown reads a view's visibility. The tests check how the address is turned into a URL, how
 * the toolbar follows loading and editing, pull-to-refresh at the page top, and the back key's
 * order from full screen to app exit.
 */
package net.cyratro.android.recastes.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.pageview.PageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The address field, the navigation buttons, pull to refresh, the back key, full screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * Rebuilt for each test by launch.
     */
    private MainActivity activity;
    private AutoCompleteTextView field;

    @Before
    public void launch() {
        MainActivity.editingUrl = false; // a static flag: an earlier test may have left it set
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the launch's posted work before the field is looked up and used.
        idle();
        field = (AutoCompleteTextView) activity.findViewById(R.id.url_field);
    }

    @After
    public void leaveField() {
        MainActivity.editingUrl = false; // a static flag, it outlives the activity
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Focuses the field, sets the text, then submits it with the keyboard's Go action or the go
     * button. It returns the URL the current page was last asked to load.
     */
    private String type(String text, boolean imeAction) {
        field.requestFocus();
        field.setText(text);
        if (imeAction) {
            field.onEditorAction(EditorInfo.IME_ACTION_GO);
        } else {
            activity.findViewById(R.id.go_btn).performClick();
        }
        idle();
        return shadowOf(activity.currentPage).getLastLoadedUrl();
    }

    /**
     * Returns one of View.VISIBLE, INVISIBLE or GONE for the view with the given id.
     */
    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void addressFieldOpensHostSearchOrAboutPage() {
        assertEquals("http://example.com", type("example.com", true));
        assertEquals("http://example.com", field.getText().toString());
        assertFalse(field.isFocused());
        // Text that is not an address becomes a search, with its query encoded: spaces turn into
        // "+" and "&" into "%26".
        assertEquals("http://www.google.ru/search?q=cat+videos+%26+more", type("cat videos & more", false));
        // An about: address and a URL that already has a scheme are loaded unchanged, even one
        // containing a space.
        assertEquals("about:version", type("about:version", true));
        assertEquals("https://secure.example/a b", type("https://secure.example/a b", true));
    }

    @Test
    public void toolbarFollowsLoadingEditingAndHistory() {
        PageView page = activity.currentPage;
        ShadowWebView web = shadowOf(page);
        WebViewClient client = web.getWebViewClient();
        WebChromeClient chrome = web.getWebChromeClient();

        // History is a, blank, b, with b as the current entry.
        web.pushEntryToHistory("http://a.example/");
        web.pushEntryToHistory("about:blank");
        web.pushEntryToHistory("http://b.example/");
        // A started load shows stop and the bar and hides refresh and go. Back is enabled because
        // entries lie behind b, and forward is disabled because b is the last entry.
        client.onPageStarted(page, "http://b.example/", null);
        assertEquals(View.VISIBLE, shown(R.id.stop_btn));
        assertEquals(View.GONE, shown(R.id.refresh_btn));
        assertEquals(View.GONE, shown(R.id.go_btn));
        assertEquals(View.VISIBLE, shown(R.id.progress_bar_hor));
        assertEquals("http://b.example/", field.getText().toString());
        assertTrue(activity.findViewById(R.id.backward_btn).isEnabled());
        assertFalse(activity.findViewById(R.id.forward_btn).isEnabled());

        // Progress 100 counts as finished: stop and the bar hide and refresh shows.
        chrome.onProgressChanged(page, 100);
        assertEquals(View.GONE, shown(R.id.stop_btn));
        assertEquals(View.VISIBLE, shown(R.id.refresh_btn));
        assertEquals(View.GONE, shown(R.id.progress_bar_hor));

        // While the field has focus only go shows, and all four navigation buttons are gone.
        field.requestFocus();
        assertEquals(View.VISIBLE, shown(R.id.go_btn));
        for (int id : new int[] {R.id.backward_btn, R.id.forward_btn, R.id.stop_btn, R.id.refresh_btn}) {
            assertEquals(View.GONE, shown(id));
        }
        activity.findViewById(R.id.go_btn).performClick(); // Robolectric's WebView never takes focus
        assertEquals(View.GONE, shown(R.id.go_btn));
        assertEquals(View.VISIBLE, shown(R.id.backward_btn));
        assertEquals(View.VISIBLE, shown(R.id.refresh_btn));

        // back skips the blank entry; forward skips it again
        activity.findViewById(R.id.backward_btn).performClick();
        // Back from b passes over the blank entry to a, the first entry, so back becomes disabled
        // and forward enabled.
        assertEquals("http://a.example/", page.getUrl());
        assertFalse(activity.findViewById(R.id.backward_btn).isEnabled());
        assertTrue(activity.findViewById(R.id.forward_btn).isEnabled());
        activity.findViewById(R.id.forward_btn).performClick();
        assertEquals("http://b.example/", page.getUrl());
        activity.findViewById(R.id.refresh_btn).performClick();
        // Refresh reloads once.
        assertEquals(1, web.getReloadInvocations());
    }

    private void pull(View view) {
        // The finger goes down at y 10 and moves in ten steps from y 60 to 960, each event stamped
        // y ms later. It lifts at y 1000, far enough to trigger the layout's refresh.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 1000; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, 1000, 0));
        idle();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
        // Stops as soon as the layout leaves the refreshing state.
        for (int i = 0; layout.isRefreshing() && i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) { // the spinner's animation end, never drawn here
                ReflectionHelpers.callInstanceMethod(layout.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    @Test
    public void pullRefreshesOnlyAPageAtItsTop() {
        View swipe = activity.findViewById(R.id.web_view_pull_to_refresh);
        // With the page scrolled 40 px down, the pull does not reload.
        activity.currentPage.scrollTo(0, 40);
        pull(swipe);
        assertEquals(0, shadowOf(activity.currentPage).getReloadInvocations());
        // Back at the top, the same pull reloads once and the layout ends not refreshing.
        activity.currentPage.scrollTo(0, 0);
        pull(swipe);
        assertEquals(1, shadowOf(activity.currentPage).getReloadInvocations());
        assertFalse(((SwipeRefreshLayout) swipe).isRefreshing());
    }

    @Test
    public void backLeavesFullScreenThenHistoryThenTabThenApp() {
        // Tab 1 has first.example; tab 2 has second.example with history ending at /next.
        type("first.example", true);
        shadowOf(activity.currentPage).pushEntryToHistory("http://first.example/");
        shadowOf(activity).clickMenuItem(R.id.menu_new_tab);
        PageView page = activity.currentPage;
        type("second.example", true);
        shadowOf(page).pushEntryToHistory("http://second.example/");
        shadowOf(page).pushEntryToHistory("http://second.example/next");

        FrameLayout video = new FrameLayout(activity);
        final boolean[] hidden = {false};
        // Showing a custom view moves the video into the full-screen container, hides the main
        // content and sets the full-screen and keep-screen-on flags. The callback records when the
        // view is hidden.
        shadowOf(page).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        FrameLayout screen = (FrameLayout) activity.findViewById(R.id.full_screen_ct);
        assertSame(screen, video.getParent());
        assertEquals(View.VISIBLE, screen.getVisibility());
        assertEquals(View.GONE, shown(R.id.main_content));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The first back only leaves full screen: the callback runs, the container is emptied and
        // hidden, the flag is cleared, and the page stays at /next.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, screen.getVisibility());
        assertEquals(0, screen.getChildCount());
        assertEquals(View.VISIBLE, shown(R.id.main_content));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("http://second.example/next", page.getUrl());

        // The next back steps back in the page's own history.
        activity.onBackPressed();
        assertEquals("http://second.example/", page.getUrl());
        // With no history left, back closes tab 2 and returns to tab 1, which leaves one tab.
        activity.onBackPressed();
        assertEquals("http://first.example/", activity.currentPage.getUrl());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tabs_count)).getText().toString());
        assertFalse(activity.isFinishing());
        // With one tab and no history, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
