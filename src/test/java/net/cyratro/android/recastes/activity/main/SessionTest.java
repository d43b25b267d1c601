/*
 * Each test starts MainActivity, destroys it, and starts it again to check what carries over: the
 * tabs and the active tab saved to app-state.inf, a home page set from the menu, and links that
 * arrive by VIEW and SEND intents. openTab plays a committed page by pushing the address onto the
 * shadow WebView's history. MainActivity.editingUrl is static, so it is reset after every test.
 */
package net.cyratro.android.recastes.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.tabslist.TabsListDialog;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tabs restored on the next start, the home page, sharing and receiving links. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Each use wraps the constant in new Intent, because start calls setClass on the intent it
     * gets and would otherwise change the shared one.
     */
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @After
    public void leaveField() {
        // The flag outlives the activity; resetting it keeps one test's typing state out of the
        // next.
        MainActivity.editingUrl = false;
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a new tab from the menu, types the address, and plays the page committing it. */
    private static void openTab(MainActivity activity, String address) {
        shadowOf(activity).clickMenuItem(R.id.menu_new_tab);
        TextView field = (TextView) activity.findViewById(R.id.url_field);
        field.setText(address);
        // The address is submitted without a scheme from the keyboard's Go action.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The history entry stands for the page committing, and its trailing slash is what getUrl
        // reports later.
        shadowOf(activity.currentPage).pushEntryToHistory("http://" + address + "/");
    }

    private static String badge(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tabs_count)).getText().toString();
    }

    private static String field(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.url_field)).getText().toString();
    }

    @Test
    public void restartShowsTheSameTabsAndActiveTab() {
        ActivityController<MainActivity> first = start(new Intent(LAUNCH));
        MainActivity activity = first.get();
        openTab(activity, "one.example");
        openTab(activity, "two.example");
        ((View) activity.findViewById(R.id.tabs_count).getParent()).performClick(); // the tabs badge
        idle();
        TabsListDialog tabs = (TabsListDialog) activity.getSupportFragmentManager().findFragmentByTag("Dialog_tabs_list");
        ((ListView) tabs.getDialog().findViewById(R.id.tabs_list)).performItemClick(null, 1, 1);
        idle();
        first.pause().stop().destroy();
        // Destroying the activity has written the state file.
        assertTrue(new File(activity.getFilesDir(), "app-state.inf").exists());

        MainActivity next = start(new Intent(LAUNCH)).get();
        // Three tabs come back: the home tab and the two opened.
        assertEquals("3", badge(next));
        // The active tab restored is the one picked in the list, not the last opened.
        assertEquals("http://one.example/", next.currentPage.getUrl());
        assertEquals("http://one.example/", field(next));
        shadowOf(next).clickMenuItem(R.id.menu_close_tab);
        // Closing the active tab at position 1 shows two.example, which slides into its place.
        assertEquals("http://two.example/", next.currentPage.getUrl());
    }

    @Test
    public void homePageSetFromTheMenuOpensOnAFreshStart() {
        ActivityController<MainActivity> first = start(new Intent(LAUNCH));
        MainActivity activity = first.get();
        TextView field = (TextView) activity.findViewById(R.id.url_field);
        field.setText("home.example");
        activity.findViewById(R.id.go_btn).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_make_home_page);
        assertEquals("Home page set to http://home.example", ShadowToast.getTextOfLatestToast());
        first.pause().stop().destroy();

        // With restoring turned off, the next start opens a single tab on the saved home page.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("restore_pages_on_start", false).commit();
        MainActivity next = start(new Intent(LAUNCH)).get();
        assertEquals("1", badge(next));
        assertEquals("http://home.example", shadowOf(next.currentPage).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheAddressAndReceivedLinksOpenInNewTabs() {
        ActivityController<MainActivity> first = start(new Intent(LAUNCH));
        MainActivity activity = first.get();
        shadowOf(activity).clickMenuItem(R.id.menu_share_url);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals(field(activity), shared.getStringExtra(Intent.EXTRA_TEXT));
        // The shared text is the address field, which on a first start holds the default home
        // page.
        assertEquals(activity.getString(R.string.pref_default_home_page), field(activity));
        first.pause().stop().destroy();

        // a viewed link opens as a tab after the restored one
        ActivityController<MainActivity> viewed = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://viewed.example/")));
        MainActivity next = viewed.get();
        // The restored tab and the viewed link make two.
        assertEquals("2", badge(next));
        assertEquals("http://viewed.example/", shadowOf(next.currentPage).getLastLoadedUrl());

        viewed.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "sent.example"));
        idle();
        assertEquals("3", badge(next));
        assertEquals("http://sent.example", shadowOf(next.currentPage).getLastLoadedUrl());
        assertEquals("http://sent.example", field(next));
    }
}
