/*
 * Dialog fragment that lists open tabs and offers new tab, history and favorites buttons, passing
 * every choice to the hosting activity. The tab list is stored in the fragment arguments and read
 * back in onCreateView to feed a TabsListAdapter, which calls back into this dialog to close tabs.
 * The adapter's context follows the fragment's attachment: set when the view is built and on
 * attach, cleared on detach. Closing a tab keeps the dialog open, while selections and buttons
 * dismiss it.
 */
package net.cyratro.android.recastes.tabslist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.model.NamedUrl;

public final class TabsListDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TabsListAdapter.TabCloser {

	private ListView tabsList;
	private View view;
	private TabsListListener listener;
	private TabsListAdapter adapter;
	private ImageButton newTabButton;
	private ImageButton historyButton;
	private ImageButton favoritesButton;

	public static TabsListDialog newInstance(ArrayList<NamedUrl> tabs) {
		TabsListDialog dlg = new TabsListDialog();
		Bundle args = new Bundle();
		args.putSerializable("arg_tabs_list", tabs);
		dlg.setArguments(args);
		return dlg;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, R.style.ReCasterTheme_CommonDialog);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dlg_fragment__tabs_list, container, false);
		
		Bundle args = getArguments();
		@SuppressWarnings("unchecked")
		final ArrayList<NamedUrl> tabs = (ArrayList<NamedUrl>)args.getSerializable("arg_tabs_list");

		newTabButton = (ImageButton)view.findViewById(R.id.new_tab_button);
		newTabButton.setOnClickListener(this);
		favoritesButton = (ImageButton)view.findViewById(R.id.favorites_button);
		favoritesButton.setOnClickListener(this);
		historyButton = (ImageButton)view.findViewById(R.id.history_button);
		historyButton.setOnClickListener(this);

		adapter  = new TabsListAdapter(this);
		// The tabs must be set before setAdapter, because getCount reads the list without a null
		// check.
		adapter.tabs = tabs;
		adapter.notifyDataSetChanged();
		// getActivity supplies the inflater; onAttach also refreshes it when the adapter already
		// exists from an earlier view.
		adapter.setContext(getActivity());
		
		tabsList = (ListView)view.findViewById(R.id.tabs_list);
		tabsList.setAdapter(adapter);
		tabsList.setOnItemClickListener(this);
		view.setOnClickListener(this);
		// Giving the button bar its own listener stops taps on its background from reaching the
		// root view; its id falls to the default case, so the dialog stays open.
		view.findViewById(R.id.buttons_ct).setOnClickListener(this);
		
		return view;
	}

    /**
     * On attach to Activity context
     */
	@Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // make sure the caller Activity implements TabsListListener interface
        try {
            listener = (TabsListListener)activity;
            if(adapter != null) adapter.setContext(activity);
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TabsListDialogListener");
        }
    }

    /**
     * Detach dialog interface listener
     */
	@Override
	public final void onDetach() {
		super.onDetach();
		listener = null;
		adapter.setContext(null);
	}

	@Override
	public final int closeTab(int visibleIndex) {
		// When detached, -1 is returned, and the adapter then marks every remaining tab disabled.
		return listener != null ? listener.closeTab(visibleIndex) : -1;
	}

	@Override
	public final void onClick(View view) {
		// Without an attached listener no click does anything, not even dismiss.
		if(listener == null) return;
		switch(view.getId()) {
		case R.id.new_tab_button: listener.onNewTab(); break;
		case R.id.history_button: listener.onHistory(); break;
		case R.id.favorites_button: listener.onFavorites(); break;
		case R.id.dialog_body: break;
		default: return;
		}
		dismiss();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed before the activity is told which position was picked.
		dismiss();
		if(listener != null) listener.onTabSelected(position);
	}
}
