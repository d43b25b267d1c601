/*
 * Callback for the chooser's host: it receives the request type and the chosen row position.
 */
package net.cyratro.android.recastes.dialogs.chooser;

public interface CommonChooserDialogListener {
    public void onItemChosen(int requestType, int position);
}
