package net.cyratro.android.recastes.tabslist;

public interface TabsListListener {
	/**
	 * visibleIndex is the row position in the dialog's list.
	 */
	void onTabSelected(int visibleIndex);
	/**
	 * Closes the tab at visibleIndex and returns the list index that counts as enabled.
	 */
	int closeTab(int visibleIndex);
	void onNewTab();
	void onHistory();
	void onFavorites();
}
