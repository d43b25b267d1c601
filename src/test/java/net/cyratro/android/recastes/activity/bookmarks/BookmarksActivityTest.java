/*
 * Runs the bookmark path end to end under Robolectric. A page bookmarked from MainActivity's menu
 * appears in BookmarksActivity. Tapping it returns the URL as result 1, which MainActivity then
 * loads into its page. A long press followed by the delete action empties both the list and the
 * database.
 */
package net.cyratro.android.recastes.activity.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.main.MainActivity;
import net.cyratro.android.recastes.database.BrowserDatabase;
import net.cyratro.android.recastes.pageview.PageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static net.cyratro.android.recastes.activity.history.HistoryActivityTest.longPress;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

	@Before
	public void setUp() {
		// BrowserDatabase is a process-wide singleton; each test starts from a fresh database.
		ReflectionHelpers.setStaticField(BrowserDatabase.class, "instance", null);
	}

	@Test
	public void bookmarkAddedFromTheMenuIsListedOpenedAndDeleted() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PageView page = (PageView) ((ViewGroup) main.findViewById(R.id.web_view_ct)).getChildAt(0);
		page.loadUrl("http://127.0.0.1/marked");
		shadowOf(main).clickMenuItem(R.id.menu_add_to_bookmarks);
		// Moving to a second URL means the later check on the last loaded URL can only pass if the
		// bookmark tap caused that load.
		page.loadUrl("http://127.0.0.1/elsewhere");

		NavigationView drawer = (NavigationView) main.findViewById(R.id.navigaiton_view);
		drawer.getMenu().performIdentifierAction(R.id.menu_show_bookmarks, 0);
		// Robolectric only records the started intent, so the test builds BookmarksActivity from
		// it by hand.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BookmarksActivity.class.getName(), started.intent.getComponent().getClassName());
		BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, started.intent).setup().get();
		ListView list = (ListView) bookmarks.findViewById(R.id.url_list);
		// Exactly one row, because only the first URL was bookmarked.
		assertEquals(1, list.getCount());
		assertEquals("http://127.0.0.1/marked",
				((TextView) list.getChildAt(0).findViewById(R.id.url_text)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertTrue(bookmarks.isFinishing());
		assertEquals(1, shadowOf(bookmarks).getResultCode());
		// receiveResult hands the result to MainActivity as if the bookmarks screen had returned.
		// Idling the main looper runs any posted work before the page is checked.
		shadowOf(main).receiveResult(started.intent, 1, shadowOf(bookmarks).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/marked", shadowOf(page).getLastLoadedUrl());

		// A fresh instance reads from the database again, showing that the bookmark is still
		// stored after being opened.
		bookmarks = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
		list = (ListView) bookmarks.findViewById(R.id.url_list);
		// Checking row 0 gives the delete action a bookmark to work on.
		longPress(list, 0);
		shadowOf(bookmarks).clickMenuItem(R.id.menu_delete_checked);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getCount());
		// Checks storage as well as the list, so the delete must have reached BrowserDatabase.
		assertTrue(BrowserDatabase.getInstance().getBookmarks(0).isEmpty());
	}
}
