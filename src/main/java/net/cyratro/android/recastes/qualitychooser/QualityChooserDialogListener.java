/*
 * Callbacks the hosting activity must implement to receive the stream the quality dialog picked to
 * copy, play or download.
 */
package net.cyratro.android.recastes.qualitychooser;

import net.cyratro.android.videoapputilites.media.stream.StreamInfo;

public interface QualityChooserDialogListener {
	void copyToClipboard(StreamInfo stream);
	void onQualitySelectedToPlay(StreamInfo stream, boolean chooser);
	void onQualitySelectedToDownload(StreamInfo stream);
}
