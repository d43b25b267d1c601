package net.cyratro.android.recastes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import net.cyratro.android.recastes.R;

/**
 * A screen of database rows with a title and a URL (history, bookmarks), newest first, read 40 at
 * a time as the list reaches its end. A tap returns the row's URL (result 1); a long press checks
 * a row, and the menu works on the checked rows: menu_open_checked returns their URLs (result 2).
 */
public abstract class UrlListActivity<T> extends AppCompatActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	/**
	 * The rows loaded so far, in load order; adapter, paging offset and checkedRows all read this
	 * one list.
	 */
	protected final ArrayList<T> rows = new ArrayList<>();
	/**
	 * Holds rows by equals and hashCode, so equal rows share one checked state. It stays empty
	 * when a subclass keeps the state on the row itself.
	 */
	private final HashSet<T> checked = new HashSet<>();
	protected ArrayAdapter<T> adapter;
	private final int titleId;
	private final int emptyTextId;
	private final int menuId;
	private boolean allLoaded = false;
	/**
	 * True from posting a page load until it runs, so scroll events in that gap post no second
	 * load.
	 */
	private boolean loading = false;

	protected UrlListActivity(int titleId, int emptyTextId, int menuId) {
		this.titleId = titleId;
		this.emptyTextId = emptyTextId;
		this.menuId = menuId;
	}

	/**
	 * The page of rows from offset on; an empty page means there are no more rows.
	 */
	protected abstract ArrayList<T> loadRows(int offset);

	protected abstract String titleOf(T row);

	protected abstract String urlOf(T row);

	/**
	 * Whether a row is checked; kept in a set unless the row type holds that state itself.
	 */
	protected boolean isChecked(T row) {
		return this.checked.contains(row);
	}

	protected void setChecked(T row, boolean value) {
		if (value) {
			this.checked.add(row);
		} else {
			this.checked.remove(row);
		}
	}

	protected final ArrayList<T> checkedRows() {
		ArrayList<T> result = new ArrayList<>();
		for (T row : this.rows) {
			if (isChecked(row)) {
				result.add(row);
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__url_list);
		setTitle(this.titleId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.adapter = new ArrayAdapter<T>(this, R.layout.list_item__url, this.rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The item layout's root view must implement Checkable, or the cast below fails.
				View view = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.list_item__url, parent, false);
				// The checked state is set on every bind, because a recycled view keeps the
				// previous row's state.
				T row = getItem(position);
				((TextView) view.findViewById(R.id.url_title_text)).setText(titleOf(row));
				((TextView) view.findViewById(R.id.url_text)).setText(urlOf(row));
				((Checkable) view).setChecked(isChecked(row));
				return view;
			}
		};
		TextView emptyText = (TextView) findViewById(R.id.url_list_empty_text);
		emptyText.setText(this.emptyTextId);
		ListView listView = (ListView) findViewById(R.id.url_list);
		listView.setEmptyView(emptyText);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		loadNextPage();
	}

	private void loadNextPage() {
		// The offset is the number of rows loaded so far: after 80 rows the next read starts at
		// 80.
		ArrayList<T> page = loadRows(this.rows.size());
		// Only an empty page stops paging, so the last non-empty page is always followed by one
		// empty read.
		this.allLoaded = page.isEmpty();
		this.loading = false;
		this.rows.addAll(page);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * The list calls this from its layout pass, which drops the relayout a data change asks for,
	 * so the next page is read once the pass is over.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With no rows, 0 + 0 >= 0 would hold; the count check keeps an empty list from loading on
		// every scroll callback.
		if (!this.allLoaded && !this.loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before posting, so later callbacks in the same layout pass post nothing.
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
		// No header views are added, so the list position indexes rows directly.
		data.putExtra("EXTRA_URL", urlOf(this.rows.get(position)));
		setResult(1, data);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		T row = this.rows.get(position);
		setChecked(row, !isChecked(row));
		((Checkable) view).setChecked(isChecked(row));
		// Menu visibility depends on whether any row is checked.
		supportInvalidateOptionsMenu();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(this.menuId, menu);
		return true;
	}

	/**
	 * Every menu action works on the checked rows, so the actions show only while a row is checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean anyChecked = !checkedRows().isEmpty();
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(anyChecked);
		}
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
				for (T row : checkedRows()) {
					urls.add(urlOf(row));
				}
				Intent data = new Intent();
				// The URLs are in list order, newest first.
				data.putExtra("EXTRA_URLS", urls.toArray(new String[urls.size()]));
				setResult(2, data);
				finish();
				return true;
		}
		// Subclasses handle their own menu items before falling back to this method.
		return super.onOptionsItemSelected(item);
	}
}
