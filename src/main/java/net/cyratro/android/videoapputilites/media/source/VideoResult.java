/*
 * Describes one found video or listing: url, title and description from MediaEntry, plus author,
 * thumbnail, source name, a link kind and groups of sources. For a SINGLE_LINK result with exactly
 * one group holding exactly one source, each getter falls back to that source when the result's
 * own field is null. The source in turn may fall back to its streams' metadata.
 */
package net.cyratro.android.videoapputilites.media.source;

import java.io.Serializable;
import java.util.List;

import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.VideoSource;

public final class VideoResult extends MediaEntry implements Serializable {

	@Override
	public final String getUrl() {
		String value = url;
		// For example, the extractor's result has url null and one group with one source, so this
		// returns the source's url.
		if (value == null && linkType == MediaKind.SINGLE_LINK) {
			VideoSource source = this.getSingleLink();
			if (source != null) {
				value = source.getUrl();
			}
		}
		return value;
	}

	@Override
	public final String getTitle() {
		String value = title;
		if (value == null && linkType == MediaKind.SINGLE_LINK) {
			VideoSource source = this.getSingleLink();
			if (source != null) {
				value = source.getTitle();
			}
		}
		return value;
	}

	@Override
	public final String getDescription() {
		String value = description;
		if (value == null && linkType == MediaKind.SINGLE_LINK) {
			VideoSource source = this.getSingleLink();
			if (source != null) {
				value = source.getDescription();
			}
		}
		return value;
	}
	
	public String author;

	public String sourceName = null;
	public String thumbnail;

	/**
	 * Whether groups already holds the result's groups, so a channel need not be loaded again
	 */
	public boolean groupsLoaded = false;

	/**
	 * The value stays MediaKind.DEFAULT unless the int constructor sets it.
	 */
	public int linkType = MediaKind.DEFAULT;
	
	/**
	 * Groups of links or streams
	 */
	public List<VideoGroup> groups = new java.util.ArrayList<VideoGroup>();

	public VideoResult() {
		super();
	}
	
	public VideoResult(int kind) {
		super();
		this.linkType = kind;
	}
		
	public final VideoGroup addGroup() {
		// Appends to the groups added earlier.
		if (groups == null) groups = new java.util.ArrayList<VideoGroup>();
		// The new group is not ready, has position zero and has empty name and title.
		VideoGroup group = VideoGroup.create(false);
		groups.add(group);
		return group;
	}
	
	/**
	 * If a VideoResult contains only one link, it is returned here. Null otherwise.
	 */
	public final VideoSource getSingleLink() {
		// Two groups, or one group with two sources, give null, so the getters return their own
		// null fields.
		if (linkType == MediaKind.SINGLE_LINK && groups != null && groups.size() == 1) {
			VideoGroup group = groups.get(0);
			if (group.sources != null && group.sources.size() == 1) {
				return group.sources.get(0);
			}
		}
		return null;
	}

	/**
	 * Each call adds a new ready group holding one source, so calling this twice makes
	 * getSingleLink return null. This method expects groups to be non-null.
	 */
	public final VideoSource addLink(String linkUrl, String linkTitle, String linkDescription) {
		VideoGroup group = new VideoGroup();
		group.ready = true;
		this.groups.add(group);
		VideoSource source = new VideoSource();
		source.setUrl(linkUrl);
		source.setTitle(linkTitle);
		source.setDescription(linkDescription);
		group.sources.add(source);
		return source;
	}
}
