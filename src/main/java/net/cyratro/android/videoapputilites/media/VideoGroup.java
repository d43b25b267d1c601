/*
 * Holds an ordered list of sources with a position, name, title and ready flag.
 */
package net.cyratro.android.videoapputilites.media;

import java.io.Serializable;
import java.util.List;

public final class VideoGroup implements Serializable {
	
	public int position;	
	public List<VideoSource> sources;
	public String name;
	public String title;
	public boolean ready = false;
	
	public VideoGroup() {
		sources = new java.util.ArrayList<VideoSource>();
	}
		
	/**
	 * Unlike the constructor, which leaves name and title null, create gives empty strings and
	 * position zero.
	 */
	public static VideoGroup create(final boolean ready) {
		VideoGroup group = new VideoGroup();
		group.position = 0;
		group.name = "";
		group.title = "";
		group.ready = ready;
		return group;
	}
}
