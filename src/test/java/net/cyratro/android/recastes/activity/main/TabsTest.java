/*
 * Drives tabs through the toolbar menu, the tab count badge and the tabs list dialog, and plays
 * the WebView's part for a link's context menu and for window.open and window.close. Each test
 * launches a fresh MainActivity whose only tab shows the home page; newTab opens a tab from the
 * menu, submits an address and returns the page then shown. The tests check which neighbour is
 * shown when the last, first or an earlier tab closes, and which list row is marked. The static
 * editingUrl is reset after each test because it outlives the activity.
 */
package net.cyratro.android.recastes.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.model.NamedUrl;
import net.cyratro.android.recastes.pageview.PageView;
import net.cyratro.android.recastes.tabslist.TabsListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Tabs: menu New tab / Close tab, the count badge, the tabs list, "open in new tab", window.open. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private MainActivity activity;

    /** The WebView's part for a link's context menu: it answers requestFocusNodeHref with the href. */
    @Implements(WebView.class)
    public static class LinkWebView extends ShadowWebView {
        @Implementation
        protected void requestFocusNodeHref(Message message) {
            // The href comes from the hit test result the test sets; it goes under the "url" key
            // of the message's data before the message goes to its handler.
            message.getData().putString("url", getHitTestResult().getExtra());
            message.sendToTarget();
        }
    }

    @Before
    public void launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
    }

    @After
    public void leaveField() {
        MainActivity.editingUrl = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PageView newTab(String address) {
        shadowOf(activity).clickMenuItem(R.id.menu_new_tab);
        TextView field = (TextView) activity.findViewById(R.id.url_field);
        // New tab focuses an empty address field, so the address typed next belongs to the new
        // tab.
        assertTrue(field.isFocused());
        assertEquals("", field.getText().toString());
        field.setText(address);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        idle();
        return activity.currentPage;
    }

    private String badge() {
        return ((TextView) activity.findViewById(R.id.tabs_count)).getText().toString();
    }

    private boolean closeOffered() {
        // The Close tab item is hidden while only one tab is open.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_close_tab).isVisible();
    }

    private ListView openTabsList() {
        ((View) activity.findViewById(R.id.tabs_count).getParent()).performClick();
        idle();
        TabsListDialog dialog = (TabsListDialog) activity.getSupportFragmentManager().findFragmentByTag("Dialog_tabs_list");
        return (ListView) dialog.getDialog().findViewById(R.id.tabs_list);
    }

    @Test
    public void menuOpensAndClosesTabsAndTheBadgeFollows() {
        PageView home = activity.currentPage;
        assertEquals("1", badge());
        assertFalse(closeOffered());
        PageView one = newTab("one.example");
        PageView two = newTab("two.example");
        assertEquals("3", badge());
        assertTrue(closeOffered());
        assertEquals("http://two.example", shadowOf(two).getLastLoadedUrl());
        // only the tab shown speaks to the toolbar
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        shadowOf(two).getWebChromeClient().onReceivedTitle(two, "Two");
        shadowOf(one).getWebChromeClient().onReceivedTitle(one, "One");
        // Titles arrive from both tabs, the hidden one last, and the toolbar keeps the shown tab's
        // title.
        assertEquals("Two", toolbar.getTitle().toString());

        // closing the last tab shows its left neighbour
        shadowOf(activity).clickMenuItem(R.id.menu_close_tab);
        assertSame(one, activity.currentPage);
        assertEquals("2", badge());
        // The closed tab's WebView is destroyed, not only removed from view.
        assertTrue(shadowOf(two).wasDestroyCalled());

        // closing the first tab shows the one that slides into its place
        openTabsList().performItemClick(null, 0, 0);
        idle();
        // Row 0 is the home tab.
        assertSame(home, activity.currentPage);
        shadowOf(activity).clickMenuItem(R.id.menu_close_tab);
        assertSame(one, activity.currentPage);
        assertEquals("1", badge());
        assertFalse(closeOffered());

        // the last tab is never closed
        shadowOf(activity).clickMenuItem(R.id.menu_close_tab);
        assertSame(one, activity.currentPage);
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.web_view_ct);
        assertEquals(1, container.getChildCount());
        // The container keeps the single remaining page as its only child.
        assertSame(one, container.getChildAt(0));
    }

    @Test
    public void tabsListShowsSelectsAndRemovesTabs() {
        newTab("one.example");
        PageView two = newTab("two.example");
        ListView list = openTabsList();
        // One row per tab, in tab order: home, one, two.
        assertEquals(3, list.getAdapter().getCount());
        NamedUrl row = (NamedUrl) list.getAdapter().getItem(2);
        // A row is titled by the tab's address while no page title has arrived.
        assertEquals("http://two.example", row.title);
        assertTrue(row.enabled);
        // enabled marks the tab shown: row 2 has it, and the other rows do not.
        assertFalse(((NamedUrl) list.getAdapter().getItem(1)).enabled);

        // the remove button of the current row closes it, and the list marks the tab now shown
        View rowView = list.getAdapter().getView(2, null, list);
        rowView.findViewById(R.id.remove_tab_button).performClick();
        assertEquals("2", badge());
        assertEquals(2, list.getAdapter().getCount());
        // After the current row is removed, the mark moves to row 1, one.example, its left
        // neighbour.
        assertTrue(((NamedUrl) list.getAdapter().getItem(1)).enabled);
        assertEquals("http://one.example", activity.currentPage.getUrl());
        assertTrue(shadowOf(two).wasDestroyCalled());

        // The same list stays open and usable; tapping row 0 shows the home tab.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(activity.getString(R.string.pref_default_home_page), activity.currentPage.getUrl());

        // the new tab button of the list
        openTabsList();
        ((TabsListDialog) activity.getSupportFragmentManager().findFragmentByTag("Dialog_tabs_list"))
                .getDialog().findViewById(R.id.new_tab_button).performClick();
        idle();
        assertEquals("3", badge());
        // The list's button opens a third tab, which becomes the one shown.
        assertNotSame(two, activity.currentPage);

        // removing a tab before the shown one keeps the shown tab, and the list still marks it
        PageView shown = activity.currentPage;
        list = openTabsList();
        // Removing row 0, before the shown tab, moves the shown tab and its mark from row 2 to row
        // 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove_tab_button).performClick();
        assertEquals("2", badge());
        assertSame(shown, activity.currentPage);
        assertFalse(((NamedUrl) list.getAdapter().getItem(0)).enabled);
        assertTrue(((NamedUrl) list.getAdapter().getItem(1)).enabled);
    }

    @Test
    @Config(shadows = LinkWebView.class)
    public void linkContextMenuOpensTheLinkInANewTab() {
        PageView page = activity.currentPage;
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"));
        activity.openContextMenu(page);
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The link menu has two items; item 1 opens the link in a new tab.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        idle();
        assertEquals("2", badge());
        assertNotSame(page, activity.currentPage);
        assertEquals("http://link.example/", shadowOf(activity.currentPage).getLastLoadedUrl());
    }

    @Test
    public void pageWindowOpenOpensANewTab() {
        PageView page = activity.currentPage;
        // WebViewTransport is an inner class, so it is made from the page itself.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        Message created = new Handler(Looper.getMainLooper()).obtainMessage(1, transport);
        // onCreateWindow returns true and puts a WebView into the transport for the new window.
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, created));
        idle();
        WebView popup = transport.getWebView();
        // The popup's first page start is what opens the tab: the address goes to a new tab, and
        // the popup is left on about:blank.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "http://popup.example/", null);
        idle();
        assertEquals("2", badge());
        assertNotSame(page, activity.currentPage);
        assertEquals("http://popup.example/", shadowOf(activity.currentPage).getLastLoadedUrl());
        assertEquals("about:blank", shadowOf(popup).getLastLoadedUrl());

        // and its window.close() closes that tab
        PageView opened = activity.currentPage;
        // The opened tab's onCloseWindow closes it and shows the opener again.
        shadowOf(opened).getWebChromeClient().onCloseWindow(opened);
        assertEquals("1", badge());
        assertSame(page, activity.currentPage);
    }
}
