/*
 * Lists found video results in a dialog with an auto-show checkbox and a banner ad, and reports
 * either a tapped result or the dialog's detachment to the host activity. newInstance copies the
 * results into the arguments. onCreateView rebuilds the adapter from those arguments every time
 * the view is created. onAttach and onDetach pass the current activity to the adapter as its
 * context, and the host must implement FramesListDialogListener.
 */
package net.cyratro.android.recastes.dialogs.frames;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.app.Application;
import net.cyratro.android.videoapputilites.media.source.VideoResult;

public final class FramesListDialog extends DialogFragment
                                      implements View.OnClickListener,
                                      AdapterView.OnItemClickListener,
                                      FramesListAdapter.AdapterHost {

    public FramesListAdapter adapter;
    /**
     * Package-private so that AutoShowCheckedListener can reach it; it is set in onCreate, which
     * runs before onCreateView.
     */
    Application app;

    private ListView listView;
    private View rootView;
    private AdView adView;
    private FramesListDialogListener listener;

    public static FramesListDialog newInstance(List<VideoResult> sourcesList) {
        FramesListDialog dialog = new FramesListDialog();
        Bundle args = new Bundle();

        // The results are copied into an ArrayList so the bundle holds a Serializable list that is
        // independent of the caller's list.
        args.putSerializable("args_sources_list", new ArrayList<VideoResult>(sourcesList));
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ReCasterTheme_CommonDialog);

        app = Application.getInstance();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dlg_fragment__frames_list, container, false);
        Bundle args = getArguments();
        // These are the results stored by newInstance, so the dialog must be created through it.
        ArrayList<VideoResult> sourcesList = (ArrayList<VideoResult>) args.getSerializable("args_sources_list");

        // The adapter gets its items before its context, and both before it is attached to the
        // list view.
        adapter = new FramesListAdapter(this);
        adapter.items = sourcesList;
        adapter.notifyDataSetChanged();

        adapter.setContext(getActivity());

        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Only the root view gets this listener; onClick dismisses only when the clicked view's id
        // is dialog_body.
        rootView.setOnClickListener(this);

        CheckBox autoShow = (CheckBox) rootView.findViewById(R.id.video_info_auto_show);

        // The saved value is set before the listener is attached, so restoring it is not written
        // back as a change.
        autoShow.setChecked(app.getAutoShowFoundVideos());
        autoShow.setOnCheckedChangeListener(new AutoShowCheckedListener(this));

        adView = (AdView) rootView.findViewById(R.id.adView);
        // Opening the ad closes the dialog.
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdOpened() {
                dismiss();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        return rootView;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (FramesListDialogListener) activity;

            // On a first attach the view has not been created yet, so adapter is still null; on a
            // later attach the existing adapter is moved to the new activity.
            if (adapter != null)
                adapter.setContext(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FramesListDialogListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The host is told on every detach, whether or not the user dismissed the dialog.
        listener.onFramesDialogDismissed();
        listener = null;
        adapter.setContext(null);
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.dialog_body) dismiss();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before the result is reported; the null check drops taps made
        // after the fragment has been detached.
        dismiss();

        if (listener != null) {
            VideoResult item = (VideoResult) adapter.getItem(position);

            if (item != null)
                listener.onResultSelected(item);
        }
    }

}
