package net.cyratro.android.recastes.tabslist;

public interface TabsListListener {
	/**
	 * visibleIndex is the row position in the dialog's list.
	 */
	void onTabSelected(int visibleIndex);
	/**
	 * Returns the list index that counts as enabled.
	 */
	int getTabIndexAt(int visibleIndex);
	void onNewTab();
	void onHistory();
	void onFavorites();
}
