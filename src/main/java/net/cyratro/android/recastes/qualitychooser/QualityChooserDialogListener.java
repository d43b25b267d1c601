package net.cyratro.android.recastes.qualitychooser;

import net.cyratro.android.videoapputilites.media.stream.StreamInfo;

/**
 * Callbacks the host Activity gets from QualityChooserDialog.
 */
public interface QualityChooserDialogListener {
	void copyToClipboard(StreamInfo stream);
	void playVideo(StreamInfo stream, boolean chooser);
	void download(StreamInfo stream);
}
