/*
 * Plain holder for one bookmarks row, where rowId is the _id and addedTime is the stored
 * milliseconds. getBookmarks fills it through the four-argument constructor.
 */
package net.cyratro.android.recastes.model;

import java.io.Serializable;

public final class Bookmark implements Serializable {
	public Bookmark() {

	}

	public Bookmark(int rowId, String title, String url) {
		this.rowId = rowId;
		this.title = title;
		this.url = url;
	}

	public Bookmark(int rowId, String title, String url, long addedTime) {
		this.rowId = rowId;
		this.title = title;
		this.url = url;
		this.addedTime = addedTime;
	}

	public int rowId = 0;
	public String title = "";
	public String url = "";
	public long addedTime = 0L;
}
