/*
 * Callbacks the quality list adapter invokes when a stream row or one of its menu actions is
 * chosen.
 */
package net.cyratro.android.recastes.qualitychooser;

import net.cyratro.android.videoapputilites.media.stream.StreamInfo;

public interface QualityChooserActions {
	void addToQueue();
	void copyToClipboard(StreamInfo stream);
	void playVideo(StreamInfo stream, boolean chooser);
	void download(StreamInfo stream);	
}
