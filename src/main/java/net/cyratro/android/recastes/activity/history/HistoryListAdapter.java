package net.cyratro.android.recastes.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.List;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.model.VisitedPage;

/**
 * History rows: title and URL, checked while the page is selected.
 */
final class HistoryListAdapter extends ArrayAdapter<VisitedPage> {

	HistoryListAdapter(Context context, List<VisitedPage> pages) {
		super(context, R.layout.list_item__history, pages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.list_item__history, parent, false);
		VisitedPage page = getItem(position);
		((TextView) view.findViewById(R.id.history_title_text)).setText(page.title);
		((TextView) view.findViewById(R.id.history_url_text)).setText(page.url);
		((Checkable) view).setChecked(page.selected);
		return view;
	}
}
