/*
 * Drives MainActivity and HistoryActivity together in Robolectric. Visits are recorded by standing
 * in for the WebView's page loads, the history screen is opened from the drawer, and its result is
 * handed back to MainActivity by hand. The database is reset before each new MainActivity, so
 * every test sees only the rows it creates. The tests cover a tap (result 1, current tab),
 * long-press checks (result 2, new tabs), reading the list forty rows at a time, and address-field
 * suggestions.
 */
package net.cyratro.android.recastes.activity.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.main.MainActivity;
import net.cyratro.android.recastes.database.BrowserDatabase;
import net.cyratro.android.recastes.model.VisitedPage;
import net.cyratro.android.recastes.pageview.PageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/**
	 * A new MainActivity per test; visits, drawer taps and results all go through it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		// BrowserDatabase is a process-wide singleton; each test starts from a fresh database.
		ReflectionHelpers.setStaticField(BrowserDatabase.class, "instance", null);
		// The reset comes before the activity is built, so anything that opens the database during
		// setup gets the new one.
		this.main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		// Runs the tasks now due on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PageView currentPage() {
		// The page on show is the first child of the web view container; after tabs change this
		// returns the new current page.
		return (PageView) ((ViewGroup) this.main.findViewById(R.id.web_view_ct)).getChildAt(0);
	}

	/** Plays the WebView's part: the page loads and PageView's client reports it finished. */
	private void visit(String url) throws InterruptedException {
		Thread.sleep(2); // rows are ordered by the time they were recorded
		PageView page = currentPage();
		// Robolectric's WebView only records the URL, so the client callback on the next line
		// stands in for the page finishing.
		page.loadUrl(url);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		// Lets work posted by the finished callback run before the next visit or assertion.
		idle();
	}

	/** Taps the drawer's History item and starts the screen MainActivity asked for. */
	private ShadowActivity.IntentForResult openHistoryFromDrawer() {
		((NavigationView) this.main.findViewById(R.id.navigaiton_view)).getMenu()
				.performIdentifierAction(R.id.menu_show_history, 0);
		// MainActivity asks for the screen with a result; the shadow only records the intent, so
		// callers build HistoryActivity from it themselves.
		ShadowActivity.IntentForResult started = shadowOf(this.main).getNextStartedActivityForResult();
		assertEquals(HistoryActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/** Holds a finger on the row until the list's long-press timer fires, a while after the last change. */
	public static void longPress(ListView list, int position) {
		// Lets 100 ms pass first, so timers from earlier touches or list changes have fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts visible rows only; for example, position 2 with first visible position
		// 0 is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the tap timeout plus the long-press timeout, with 100 ms to spare, lets the
		// list's delayed tap and long-press checks both fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void visitedPagesOpenInThisTabOrInNewTabs() throws InterruptedException {
		// Three visits, each a little later than the last; the list shows the newest first, so
		// "third" is row 0 and "first" is row 2.
		visit("http://127.0.0.1/first");
		visit("http://127.0.0.1/second");
		visit("http://127.0.0.1/third");

		ShadowActivity.IntentForResult started = openHistoryFromDrawer();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, started.intent).setup().get();
		ListView list = (ListView) history.findViewById(R.id.url_list);
		assertEquals(3, list.getCount());
		assertEquals("http://127.0.0.1/third", ((TextView) list.getChildAt(0).findViewById(R.id.url_text)).getText().toString());

		// one tap: result 1, opened in the current tab
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// Tapping row 1 ("second") finishes the screen at once with result code 1.
		assertTrue(history.isFinishing());
		assertEquals(1, shadowOf(history).getResultCode());
		// Delivers the result to MainActivity as the platform would after finish, using the intent
		// it started with.
		shadowOf(this.main).receiveResult(started.intent, 1, shadowOf(history).getResultIntent());
		idle();
		assertEquals("http://127.0.0.1/second", shadowOf(currentPage()).getLastLoadedUrl());

		// two rows checked by long presses: result 2, each opened in a new tab
		started = openHistoryFromDrawer();
		history = Robolectric.buildActivity(HistoryActivity.class, started.intent).setup().get();
		list = (ListView) history.findViewById(R.id.url_list);
		// Rows 0 and 2 are checked, and row 1 is checked and then unchecked again, which leaves
		// "third" and "first" in list order.
		longPress(list, 0);
		longPress(list, 2);
		longPress(list, 1);
		longPress(list, 1);
		assertTrue(((Checkable) list.getChildAt(2)).isChecked());
		shadowOf(history).clickMenuItem(R.id.menu_open_checked);
		assertEquals(2, shadowOf(history).getResultCode());
		String[] urls = shadowOf(history).getResultIntent().getStringArrayExtra("EXTRA_URLS");
		assertArrayEquals(new String[] {"http://127.0.0.1/third", "http://127.0.0.1/first"}, urls);

		// Reads MainActivity's private list of tab pages to count tabs before and after the
		// result.
		List<?> tabs = ReflectionHelpers.getField(this.main, "pages");
		int before = tabs.size();
		shadowOf(this.main).receiveResult(started.intent, 2, shadowOf(history).getResultIntent());
		idle();
		// Each checked URL opens one new tab, and the last one opened ("first") becomes the
		// current page.
		assertEquals(before + 2, tabs.size());
		assertEquals("http://127.0.0.1/first", shadowOf(currentPage()).getLastLoadedUrl());
	}

	@Test
	public void historyIsReadFortyRowsAtATimeAsTheListReachesItsEnd() {
		for (int i = 0; i < 45; i++) {
			// Rows are written straight to the database, with no page visits.
			BrowserDatabase.getInstance().upsertRecord("visited_pages", "http://127.0.0.1/p" + i, "P" + i);
		}
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.url_list);
		// Only the first forty of the 45 rows are read at first.
		assertEquals(40, list.getCount());

		// Row 39 is the last one loaded; reaching it and idling reads the remaining five.
		list.setSelection(39);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(45, list.getCount());
		// At row 44 no rows are left, so the count stays at 45.
		list.setSelection(44);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(45, list.getCount());
		// A set of the 45 URLs shows that no row was read twice across the two reads.
		HashSet<String> urls = new HashSet<>();
		for (int i = 0; i < list.getCount(); i++) {
			urls.add(((VisitedPage) list.getItemAtPosition(i)).url);
		}
		assertEquals(45, urls.size());
	}

	@Test
	public void urlFieldSuggestsVisitedUrlsContainingTheTypedText() throws InterruptedException {
		// Of the two visited URLs, only the first contains "vide".
		visit("http://127.0.0.1/video/one");
		visit("http://127.0.0.1/news");
		AutoCompleteTextView field = (AutoCompleteTextView) this.main.findViewById(R.id.url_field);
		CursorAdapter adapter = (CursorAdapter) field.getAdapter();
		field.requestFocus();
		field.setText("vide");

		// the filter runs on its own thread and hands its cursor back through the main looper
		for (int i = 0; i < 300 && !(adapter.getCount() == 1
				&& adapter.convertToString((Cursor) adapter.getItem(0)).toString().contains("vide")); i++) {
			// Polls up to 300 times, about 3 s, sleeping 10 ms and idling each time. It stops once
			// the adapter holds one row that contains the typed text.
			Thread.sleep(10);
			idle();
		}
		// If polling ran out, the assertions fail here.
		assertEquals(1, adapter.getCount());
		assertEquals("http://127.0.0.1/video/one", adapter.convertToString((Cursor) adapter.getItem(0)).toString());
	}
}
