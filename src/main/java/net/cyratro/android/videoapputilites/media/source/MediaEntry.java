package net.cyratro.android.videoapputilites.media.source;

import java.io.Serializable;

/**
 * Plain holder; subclasses may override the getters to fall back on other data, while setters are
 * final.
 */
public class MediaEntry implements Serializable {

	protected String title;
	protected String url;
	protected String description;
	
	/**
	 * Url: link to a web page or file
	 */
	public String getUrl() { return url; }
	public final void setUrl(String link) { url = link; }
	
	/**
	 * Title of the resource
	 */
	public String getTitle() { return title; }
	public final void setTitle(String value) { title = value; }

	/**
	 * Description, for example of the video
	 */
	public String getDescription() { return description; }
	public final void setDescription(String value) { description = value; }
}
