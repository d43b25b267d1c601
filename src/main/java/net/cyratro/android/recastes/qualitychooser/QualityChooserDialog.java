/*
 * Dialog fragment that shows the quality list for a stream collection and relays the user's choice
 * to the hosting activity. The collection travels through the fragment arguments, is read back
 * when the view is built, and is handed to a QualityChooserAdapter with the dialog as its action
 * handler. Each action forwarded to the activity listener is followed by dismiss; the listener is
 * only set between onAttach and onDetach.
 */
package net.cyratro.android.recastes.qualitychooser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.app.Application;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;

public final class QualityChooserDialog extends DialogFragment implements View.OnClickListener,
		QualityChooserActions {

	private ListView list;
	private StreamCollection video;
	private View view;
	private QualityChooserAdapter adapter;
	private QualityChooserDialogListener listener;
	private Application app;

	public static QualityChooserDialog newInstance(StreamCollection video) {
		QualityChooserDialog dlg = new QualityChooserDialog();
		Bundle args = new Bundle();
		// Keeping the collection in the arguments lets the framework restore it if the fragment is
		// recreated; the key must match the one read in onCreateView.
		args.putSerializable("args_comple_video_info", video);
		dlg.setArguments(args);
		return dlg;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, R.style.ReCasterTheme_CommonDialog);
		
		app = Application.getInstance();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dlg_fragment__quality_chooser, container, false);

		// get video info from arguments
		Bundle args = getArguments();
		video = (StreamCollection)args.getSerializable("args_comple_video_info");

		// set custom list adapter
		adapter = new QualityChooserAdapter(getActivity(), this, video);
		list = (ListView)view.findViewById(R.id.list);
		list.setAdapter(adapter);
		// Letting descendants take focus allows the title and menu button inside each row to
		// receive their own clicks.
		list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		list.setItemsCanFocus(true);
		view.setOnClickListener(this);
		return view;
	}
	
    /**
     * Attach dialog interface listener
     */
	@Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails unless the activity implements QualityChooserDialogListener; the
            // rethrow names the offending activity.
            listener = (QualityChooserDialogListener)activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement QualityChooserDialogListener");
        }
    }

    /**
     * Detach dialog interface listener
     */
	@Override
	public final void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public final void onClick(View view) {
		switch(view.getId()) {
		// Only a click on the view with id dialog_body closes the dialog here.
		case R.id.dialog_body: dismiss(); break;
		}
	}

	@Override
	public final void addToQueue() {
		// Queue requests reach no activity callback; the dialog just closes.
		dismiss();
	}

	@Override
	public final void copyToClipboard(StreamInfo stream) {
		listener.copyToClipboard(stream);
		dismiss();
	}

	@Override
	public final void playVideo(StreamInfo stream, boolean chooser) {
		listener.onQualitySelectedToPlay(stream, chooser);
		dismiss();
	}

	@Override
	public final void download(StreamInfo stream) {
		listener.onQualitySelectedToDownload(stream);
		dismiss();
	}
}
