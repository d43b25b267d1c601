/*
 * Fills UrlListActivity with visited pages read from BrowserDatabase by offset. Each page's
 * checked state lives in its own selected field rather than in the base class's set.
 */
package net.cyratro.android.recastes.activity.history;

import java.util.ArrayList;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.UrlListActivity;
import net.cyratro.android.recastes.database.BrowserDatabase;
import net.cyratro.android.recastes.model.VisitedPage;

/**
 * Visited pages; a tap opens one in the current tab, the menu opens the checked ones in new tabs.
 */
public final class HistoryActivity extends UrlListActivity<VisitedPage> {

	public HistoryActivity() {
		super(R.string.history_title, R.string.history_empty, R.menu.history);
	}

	@Override
	protected ArrayList<VisitedPage> loadRows(int offset) {
		return BrowserDatabase.getInstance().getVisitedPages(offset);
	}

	@Override
	protected String titleOf(VisitedPage page) {
		return page.title;
	}

	@Override
	protected String urlOf(VisitedPage page) {
		return page.url;
	}

	/**
	 * isChecked and setChecked are overridden as a pair. checkedRows, the row views and the menu
	 * all read through isChecked, so overriding only one would split the state between the field
	 * and the set.
	 */
	@Override
	protected boolean isChecked(VisitedPage page) {
		return page.selected;
	}

	@Override
	protected void setChecked(VisitedPage page, boolean value) {
		page.selected = value;
	}
}
