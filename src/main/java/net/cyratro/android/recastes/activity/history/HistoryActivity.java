package net.cyratro.android.recastes.activity.history;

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
import net.cyratro.android.recastes.model.VisitedPage;

/**
 * Visited pages, newest first, read 40 at a time as the list reaches its end. A tap returns the
 * page's URL (result 1); a long press checks a row, and the menu returns the checked URLs
 * (result 2).
 */
public final class HistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	private final ArrayList<VisitedPage> pages = new ArrayList<>();
	private HistoryListAdapter adapter;
	private boolean allLoaded = false;
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__history);
		setTitle(R.string.history_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.adapter = new HistoryListAdapter(this, this.pages);
		ListView listView = (ListView) findViewById(R.id.history_list);
		listView.setEmptyView(findViewById(R.id.history_empty_text));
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
		ArrayList<VisitedPage> page = BrowserDatabase.getInstance().getVisitedPages(this.pages.size());
		this.allLoaded = page.isEmpty();
		this.loading = false;
		this.pages.addAll(page);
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
		data.putExtra("EXTRA_URL", this.pages.get(position).url);
		setResult(1, data);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		VisitedPage page = this.pages.get(position);
		page.selected = !page.selected;
		((Checkable) view).setChecked(page.selected);
		supportInvalidateOptionsMenu();
		return true;
	}

	private String[] checkedUrls() {
		ArrayList<String> urls = new ArrayList<>();
		for (VisitedPage page : this.pages) {
			if (page.selected) {
				urls.add(page.url);
			}
		}
		return urls.toArray(new String[urls.size()]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_open_checked).setVisible(checkedUrls().length > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_open_checked:
				Intent data = new Intent();
				data.putExtra("EXTRA_URLS", checkedUrls());
				setResult(2, data);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
