/*
 * Gathers video results and records the non-empty strings found while walking each one: its url
 * field, each group's title, each source's url and each stream's url. addResult starts the walk,
 * which goes down through addGroups, addLinks and addStreams.
 */
package net.cyratro.android.videoapputilites.media.source;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;

public final class ResultCollector implements Serializable {

	public List<VideoResult> results = new ArrayList<VideoResult>();
	/**
	 * Because this is a set, each string is kept once; null and empty strings are skipped by
	 * addUrl.
	 */
	public HashSet<String> urls = new HashSet<String>();

	public final void addUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (!containsUrl(url)) {
				urls.add(url);
			}
		}
	}

	public final boolean containsUrl(String url) {
		return !TextUtils.isEmpty(url) && urls.contains(url);
	}

	public final void addResult(VideoResult result) {
		results.add(result);
		// This reads the url field directly, so a SINGLE_LINK result with a null url adds nothing
		// here; its source url is recorded later by addLinks.
		addUrl(result.url);

		if (result.groups != null) {
			addGroups(result.groups);
		}
	}

	public final void addGroups(List<VideoGroup> groups) {
		for (VideoGroup group : groups) {
			// The group's title is recorded in the url set as it stands.
			addUrl(group.title);
			if (group.sources != null) {
				addLinks(group.sources);
			}
		}
	}

	public final void addLinks(List<VideoSource> sources) {
		for (VideoSource source : sources) {
			addUrl(source.getUrl());
			if (source.streams != null) {
				addStreams(source.streams);
			}
		}
	}

	public final void addStreams(StreamCollection collection) {
		// This expects streams to be non-null; the StreamCollection constructor always sets it.
		for (StreamInfo info : collection.streams) {
			addUrl(info.url);
		}
	}
}
