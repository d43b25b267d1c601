/*
 * Binds a list of ChooserItem rows to a list view in which header rows are shown but cannot be
 * tapped. The constructor scans the items once to decide whether any header exists, and that flag
 * picks a single row layout for every row. getView then fills that layout per item, showing either
 * the header view or the text view. Because the layout choice never changes after construction,
 * any recycled view matches every position.
 */
package net.cyratro.android.recastes.dialogs.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.cyratro.android.recastes.R;

public final class CommonChooserAdapter extends BaseAdapter {

    private ArrayList<ChooserItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * True when at least one item is a header; it is only set from the constructor, so later edits
     * to the list do not change the layout choice.
     */
    private boolean hasHeaders;

    public CommonChooserAdapter(Context context, ArrayList<ChooserItem> items) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (items != null) {
            this.items = items;
            updateHasHeaders();
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, which is why hasStableIds can report true only while the
        // list is not reordered.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isEnabled (int position) {
        // Header rows are disabled so the list ignores taps on them.
        return !items.get(position).header;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row instead of treating every row
        // as clickable.
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(
                    hasHeaders ? R.layout.list_item__choose_common_list_text_header :
                    R.layout.list_item__choose_common_list_text, parent, false);

        final ChooserItem item = items.get(position);
        final TextView text = (TextView) convertView.findViewById(R.id.text);
        // The header view is null-checked because the inflated layout may not contain one.
        TextView header = (TextView) convertView.findViewById(R.id.header);

        // Both branches set the visibility of both views, because a recycled row may still carry
        // the state of a header or of a plain row.
        if (item.header) {
            if (header != null) {
                header.setVisibility(View.VISIBLE);
                header.setText(item.text);
            }

            text.setVisibility(View.GONE);
        } else {
            if (header != null) {
                header.setVisibility(View.GONE);
            }

            text.setVisibility(View.VISIBLE);
            text.setText(item.text);
        }

        return convertView;
    }

    private void updateHasHeaders() {
        for (ChooserItem item : items)
            if (item.header) {
                hasHeaders = true;

                return;
            }

        hasHeaders = false;
    }

}
