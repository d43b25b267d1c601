package net.cyratro.android.recastes.dialogs.frames;

import net.cyratro.android.videoapputilites.media.source.model.MediaSource;

/**
 * Implemented by the activity hosting FramesListDialog.
 */
public interface FramesListDialogListener {
    public void onFrameSelected(MediaSource item);
    /**
     * Called from onDetach, including after a selection.
     */
    public void onFramesDialogClosed();
}
