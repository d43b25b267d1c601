/*
 * One row of the quality list: either a header carrying only a type label, or a stream row with
 * its display text, stream and position in the collection.
 */
package net.cyratro.android.recastes.qualitychooser;

import java.io.Serializable;

import net.cyratro.android.videoapputilites.media.stream.StreamInfo;

public final class QualityItem implements Serializable {
	public boolean isHeader = false;
	public String text;
	public StreamInfo stream;
	public Integer index = null;
	
	public QualityItem(String headerText) {
		text = headerText;
		stream = null;
		isHeader = true;
	}
	
	public QualityItem(String text, StreamInfo streamInfo, Integer index) {
		this.text = text;
		stream = streamInfo;
		isHeader = false;
		this.index = index;
	}
}
