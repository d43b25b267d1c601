package net.cyratro.android.recastes.activity.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import java.util.ArrayList;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.database.BrowserDatabase;
import net.cyratro.android.recastes.model.Bookmark;

/**
 * Bookmarks, newest first, read 40 at a time as the list reaches its end. A tap returns the
 * bookmark's URL (result 1); a long press checks a row, and the menu returns the checked URLs
 * (result 2) or deletes the checked bookmarks.
 */
public final class BookmarksActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	private final ArrayList<Bookmark> bookmarks = new ArrayList<>();
	private BookmarksListAdapter adapter;
	private boolean allLoaded = false;
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__bookmarks);
		setTitle(R.string.bookmarks_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.adapter = new BookmarksListAdapter(this, this.bookmarks);
		ListView listView = (ListView) findViewById(R.id.bookmarks_list);
		listView.setEmptyView(findViewById(R.id.bookmarks_empty_text));
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		loadNextPage();
	}

	/**
	 * An empty page means there are no more rows.
	 */
	private void loadNextPage() {
		ArrayList<Bookmark> page = BrowserDatabase.getInstance().getBookmarks(this.bookmarks.size());
		this.allLoaded = page.isEmpty();
		this.loading = false;
		this.bookmarks.addAll(page);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * The list calls this from its layout pass, which drops the relayout a data change asks for,
	 * so the next page is read once the pass is over.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!this.allLoaded && !this.loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			this.loading = true;
			view.post(new Runnable() {
				@Override
				public void run() {
					loadNextPage();
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("EXTRA_URL", this.bookmarks.get(position).url);
		setResult(1, data);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Integer rowId = this.bookmarks.get(position).rowId;
		boolean checked = !this.adapter.checkedRowIds.contains(rowId);
		if (checked) {
			this.adapter.checkedRowIds.add(rowId);
		} else {
			this.adapter.checkedRowIds.remove(rowId);
		}
		((Checkable) view).setChecked(checked);
		supportInvalidateOptionsMenu();
		return true;
	}

	private ArrayList<Bookmark> checkedBookmarks() {
		ArrayList<Bookmark> checked = new ArrayList<>();
		for (Bookmark bookmark : this.bookmarks) {
			if (this.adapter.checkedRowIds.contains(bookmark.rowId)) {
				checked.add(bookmark);
			}
		}
		return checked;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bookmarks, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean anyChecked = !this.adapter.checkedRowIds.isEmpty();
		menu.findItem(R.id.menu_open_checked).setVisible(anyChecked);
		menu.findItem(R.id.menu_delete_checked).setVisible(anyChecked);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_open_checked:
				ArrayList<String> urls = new ArrayList<>();
				for (Bookmark bookmark : checkedBookmarks()) {
					urls.add(bookmark.url);
				}
				Intent data = new Intent();
				data.putExtra("EXTRA_URLS", urls.toArray(new String[urls.size()]));
				setResult(2, data);
				finish();
				return true;
			case R.id.menu_delete_checked:
				for (Bookmark bookmark : checkedBookmarks()) {
					BrowserDatabase.getInstance().deleteBookmark(bookmark.rowId);
					this.bookmarks.remove(bookmark);
				}
				this.adapter.checkedRowIds.clear();
				this.adapter.notifyDataSetChanged();
				supportInvalidateOptionsMenu();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
