/*
 * Holds the streams found for one source both as a flat list and grouped by type, plus key-value
 * pairs and metadata. addStream puts the same StreamInfo object in both places, which keeps the
 * two views in step. sortStreams then orders each type list and the flat list with one comparator.
 */
package net.cyratro.android.videoapputilites.media.stream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;

public final class StreamCollection implements Serializable {

	public ArrayList<StreamInfo> streams = null;
	public HashMap<StreamType, List<StreamInfo>> streamsByType = null;
	public ArrayList<StreamPair> pairs = null;
	public StreamMetadata result = null;

	public String title = null;
	
	public StreamCollection() {
		result = new StreamMetadata();
		streamsByType = new HashMap<StreamType, List<StreamInfo>>();
		streams = new ArrayList<StreamInfo>();
		pairs = new ArrayList<StreamPair>();
	}

	public final void addStream(StreamInfo stream) {
		List<StreamInfo> list = streamsByType.get(stream.type);
		if (list == null) {
			list = new ArrayList<StreamInfo>();
			streamsByType.put(stream.type, list);
		}
		list.add(stream);
		streams.add(stream);
	}

	public final void addStream(String streamUrl, StreamType kind, Integer height, Integer bitrate) {
		addStream(new StreamInfo(streamUrl, kind, height, bitrate));
	}

	public final void addStreams(StreamCollection others) {
		// The other collection's StreamInfo objects are added by reference, and its pairs and
		// metadata are not taken.
		for (StreamInfo other : others.streams) {
			addStream(other);
		}
	}

	public final void sortStreams() {
		for (StreamType key : streamsByType.keySet()) {
			Collections.sort(streamsByType.get(key), streamComparator);
		}
		Collections.sort(streams, streamComparator);
	}

	// orders by type, then by descending bitrate
	private static final Comparator<StreamInfo> streamComparator = new Comparator<StreamInfo>() {
		@Override
		public int compare(StreamInfo left, StreamInfo right) {
			if (left.type != right.type) {
				// Types compare in enum declaration order, so an MP4 stream comes before an HLS
				// stream.
				return left.type.compareTo(right.type);
			}

			// Higher bitrate comes first, so 720 comes before 360. A null bitrate compares equal
			// to anything, so the stable sort keeps that stream's insertion order.
			if (left.bitrate != null && right.bitrate != null && !left.bitrate.equals(right.bitrate)) {
				return (left.bitrate > right.bitrate) ? -1 : 1;
			}
			return 0;
		}
	};
}
