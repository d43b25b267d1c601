/*
 * Lists browser tabs with a remove button per row and keeps the enabled flags in step when a tab
 * is closed. The owning dialog assigns the tabs list and a context before the list is shown;
 * without a context no rows are inflated. Closing goes through the TabCloser, whose returned index
 * decides which remaining tab is shown as enabled.
 */
package net.cyratro.android.recastes.tabslist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.model.NamedUrl;

public final class TabsListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Implemented by the dialog; closeTab gets the tab's position and returns the index of the tab
	 * to mark enabled after removal, or -1.
	 */
	public interface TabCloser {
		int closeTab(int visibleIndex);
	}
	
	private TabCloser dialog;
	private LayoutInflater inflater;
	private Context context;
	ArrayList<NamedUrl> tabs;

	public TabsListAdapter(TabCloser dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public final int getCount() {
		return tabs.size();
	}

	@Override
	public final Object getItem(int position) {
		return tabs.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// With no context set, inflater is null and a missing convertView leaves view null, which
		// is returned as is.
		if(view == null && inflater != null) view = inflater.inflate(R.layout.list_item__tab, parent, false);
		
		NamedUrl tab = (NamedUrl)getItem(position);
		if(view != null && tab != null) {
			TextView tvTitle = (TextView) view.findViewById(R.id.tab_title_text);
			tvTitle.setText(tab.title);
			tvTitle.setTypeface(null, tab.enabled ? Typeface.BOLD : Typeface.NORMAL);
			TextView tvUrl = (TextView) view.findViewById(R.id.tab_url_text);
			tvUrl.setText(tab.url);
			tvUrl.setTypeface(null, tab.enabled ? Typeface.BOLD : Typeface.NORMAL);
			ImageButton ibtnRemove = (ImageButton)view.findViewById(R.id.remove_tab_button);
			ibtnRemove.setTag(position);
			ibtnRemove.setOnClickListener(this);
			// The remove button is hidden when only one tab remains, so the last tab cannot be
			// closed from the list.
			ibtnRemove.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
		}
		return view;
	}
	
	public final void setContext(Context ctx) {
		this.context = ctx;
		if(this.context != null) {
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} else {							
			inflater = null; 
		}
	}

	@Override
	public final void onClick(View view) {
		if(!(view instanceof ImageButton)) return;
		int position = (Integer)view.getTag();
		// For tabs A, B, C, removing position 1 leaves A, C; if closeTab returned 1, C becomes the
		// enabled tab.
		if(position >= 0 && tabs.size() > 1) {
			int currentIndex = -1;
			if(dialog != null) {
				currentIndex = dialog.closeTab(position);
			}
			tabs.remove(position);
			for(int i =  0; i < tabs.size(); i++) {
				// Exactly the tab at currentIndex ends up enabled; with -1 every tab ends up
				// disabled.
				tabs.get(i).enabled = currentIndex == i;
			}
			notifyDataSetChanged();
		}
	}
}
