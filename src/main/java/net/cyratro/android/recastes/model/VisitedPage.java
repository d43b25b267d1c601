/*
 * Holds one visited_pages row plus a selected flag that starts false.
 */
package net.cyratro.android.recastes.model;

import java.io.Serializable;

public final class VisitedPage implements Serializable {

	public int rowId = 0;
	public boolean selected = false;

	public String title = "";
	public String url = "";
	public long addedTime = 0L;

}
