/*
 * Fills UrlListActivity with bookmarks read from BrowserDatabase by offset and adds one menu
 * action of its own. That action deletes each checked bookmark from the database, unchecks it and
 * drops it from the loaded rows, then refreshes the list and the menu. Every other menu item goes
 * to the base class, which goes up or returns the checked URLs.
 */
package net.cyratro.android.recastes.activity.bookmarks;

import android.view.MenuItem;

import java.util.ArrayList;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.UrlListActivity;
import net.cyratro.android.recastes.database.BrowserDatabase;
import net.cyratro.android.recastes.model.Bookmark;

/**
 * Bookmarks; besides opening them as in history, the menu deletes the checked ones.
 */
public final class BookmarksActivity extends UrlListActivity<Bookmark> {

	public BookmarksActivity() {
		super(R.string.bookmarks_title, R.string.bookmarks_empty, R.menu.bookmarks);
	}

	@Override
	protected ArrayList<Bookmark> loadRows(int offset) {
		return BrowserDatabase.getInstance().getBookmarks(offset);
	}

	@Override
	protected String titleOf(Bookmark bookmark) {
		return bookmark.title;
	}

	@Override
	protected String urlOf(Bookmark bookmark) {
		return bookmark.url;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_delete_checked) {
			return super.onOptionsItemSelected(item);
		}
		// checkedRows builds a new list, so removing from rows inside this loop does not disturb
		// the iteration.
		for (Bookmark bookmark : checkedRows()) {
			BrowserDatabase.getInstance().deleteBookmark(bookmark.rowId);
			// Unchecking removes the bookmark from the base class's checked set, so that set keeps
			// no deleted row.
			setChecked(bookmark, false);
			this.rows.remove(bookmark);
		}
		this.adapter.notifyDataSetChanged();
		// Nothing is checked now, so onPrepareOptionsMenu runs again and hides the actions.
		supportInvalidateOptionsMenu();
		return true;
	}
}
