/*
 * Holds a title with its URL and an enabled flag, all set together by the only constructor.
 */
package net.cyratro.android.recastes.model;

import java.io.Serializable;

public final class NamedUrl implements Serializable {

	public NamedUrl(String title, String url, boolean enabled) {
		this.title = title;
		this.url = url;
		this.enabled = enabled;
	}

	public String title;
	public String url;
	public boolean enabled = true;
}
