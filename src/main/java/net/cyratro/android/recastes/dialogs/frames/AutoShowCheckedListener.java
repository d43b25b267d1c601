/*
 * Writes the auto-show setting through the dialog's application object each time its checkbox is
 * toggled. The dialog sets app in onCreate, before onCreateView creates this listener.
 */
package net.cyratro.android.recastes.dialogs.frames;

import android.widget.CompoundButton;

final class AutoShowCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final FramesListDialog dialog;

    AutoShowCheckedListener(FramesListDialog dialog) { this.dialog = dialog; }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.app.setAutoShowFoundVideos(isChecked);
    }

}
