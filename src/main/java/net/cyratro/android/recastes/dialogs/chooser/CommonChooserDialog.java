/*
 * Shows a titled list of ChooserItem rows as an alert dialog and reports the tapped position to
 * the host activity. The caller supplies everything through the arguments bundle under
 * "arg_request_type", "arg_items" and "arg_title". The request type is handed back unchanged, so
 * one host can tell several choosers apart. onAttach requires the activity to implement
 * CommonChooserDialogListener, and onDetach clears that reference so that no click reaches a
 * detached host.
 */
package net.cyratro.android.recastes.dialogs.chooser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import net.cyratro.android.recastes.R;

public final class CommonChooserDialog extends DialogFragment {
    private int requestType;
    private CommonChooserDialogListener listener;
    private ArrayList<ChooserItem> items;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails at attach time, and the exception
            // is rethrown with a message naming that activity.
            listener = (CommonChooserDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CommonChooserDialogListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public final Dialog onCreateDialog (Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ReCasterThemeDialog);

        // The arguments bundle must have been set by the caller with these keys before the dialog
        // is shown.
        requestType = args.getInt("arg_request_type");
        items = (ArrayList<ChooserItem>) args.getSerializable("arg_items");

        final CommonChooserAdapter adapter = new CommonChooserAdapter(getActivity(), items);
        builder.setTitle(args.getString("arg_title"))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // A click that arrives after onDetach is dropped, because the listener is
                        // null by then.
                        if (listener != null) {
                            adapter.getItem(which);

                            // The position is the row index in the adapter, counting header rows,
                            // so it indexes the same items list the caller passed in.
                            listener.onItemChosen(requestType,
                                    which);
                        }
                    }
                });

        return builder.create();
    }

}
