package net.cyratro.android.recastes.activity.bookmarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.model.Bookmark;

/**
 * Bookmark rows: title and URL, checked while the bookmark's row id is in checkedRowIds.
 */
final class BookmarksListAdapter extends ArrayAdapter<Bookmark> {

	final HashSet<Integer> checkedRowIds = new HashSet<>();

	BookmarksListAdapter(Context context, List<Bookmark> bookmarks) {
		super(context, R.layout.list_item__bookmark, bookmarks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.list_item__bookmark, parent, false);
		Bookmark bookmark = getItem(position);
		((TextView) view.findViewById(R.id.bookmark_title_text)).setText(bookmark.title);
		((TextView) view.findViewById(R.id.bookmark_url_text)).setText(bookmark.url);
		((Checkable) view).setChecked(this.checkedRowIds.contains(bookmark.rowId));
		return view;
	}
}
