/*
 * Checks that upserting a URL already in visited_pages replaces its title instead of adding a
 * second row, and that getVisitedPages returns rows newest first, so a URL upserted again comes
 * back at the head. It also checks that quotes in a URL or a title come back unchanged.
 */
package net.cyratro.android.recastes.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import net.cyratro.android.recastes.model.VisitedPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserDatabaseTest {

	@Test
	public void upsertOfASeenUrlUpdatesItsRowAndMovesItFirst() throws InterruptedException {
		// BrowserDatabase is a process-wide singleton; each test starts from a fresh database.
		ReflectionHelpers.setStaticField(BrowserDatabase.class, "instance", null);
		BrowserDatabase database = BrowserDatabase.getInstance();
		database.upsertRecord("visited_pages", "http://127.0.0.1/a", "A");
		// The 5 ms pauses keep the upserts apart in time, so the order asserted below does not
		// rest on two writes landing in the same millisecond.
		Thread.sleep(5);
		database.upsertRecord("visited_pages", "http://127.0.0.1/b", "B");
		Thread.sleep(5);
		database.upsertRecord("visited_pages", "http://127.0.0.1/a", "A again");

		// Three upserts of two distinct URLs must give two rows: /a first with its newer title,
		// then /b.
		ArrayList<VisitedPage> pages = database.getVisitedPages(0);
		assertEquals(2, pages.size());
		assertEquals("http://127.0.0.1/a", pages.get(0).url);
		assertEquals("A again", pages.get(0).title);
		assertEquals("http://127.0.0.1/b", pages.get(1).url);

		// quotes are kept as they are
		Thread.sleep(5);
		// Single quotes in the URL and double quotes in the title must come back exactly as
		// written, and this latest write must be the first row.
		database.upsertRecord("visited_pages", "http://127.0.0.1/?q='x'", "Say \"hi\"");
		pages = database.getVisitedPages(0);
		assertEquals("http://127.0.0.1/?q='x'", pages.get(0).url);
		assertEquals("Say \"hi\"", pages.get(0).title);
	}
}
