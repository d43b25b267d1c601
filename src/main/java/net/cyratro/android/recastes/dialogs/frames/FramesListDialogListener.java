/*
 * Callbacks for the frames dialog's host: a chosen result, and the dialog's detachment.
 */
package net.cyratro.android.recastes.dialogs.frames;

import net.cyratro.android.videoapputilites.media.source.VideoResult;

public interface FramesListDialogListener {
    public void onResultSelected(VideoResult item);
    public void onFramesDialogDismissed();
}
