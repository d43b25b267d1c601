/*
 * Wraps a saved Bundle whose "pages" entry holds one Bundle per page, and unpacks that entry into
 * an array.
 */
package net.cyratro.android.recastes.app;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public final class PageState implements Serializable {

	public PageState() {

	}

	public PageState(final Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle bundle = null;

	/**
	 * Returns null when there is no bundle or no "pages" entry. An exception is printed, and
	 * whatever array was built so far is returned.
	 */
	public final Bundle[] getPages() {

		if (null == this.bundle) return null;

		Bundle[] pages = null;
		try {
			Parcelable[] parcels = this.bundle.getParcelableArray("pages");

			if (null != parcels) {
				pages = new Bundle[parcels.length];
				for (int i = 0; i < parcels.length; i++) {
					pages[i] = (Bundle) parcels[i];
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pages;
	}

}
