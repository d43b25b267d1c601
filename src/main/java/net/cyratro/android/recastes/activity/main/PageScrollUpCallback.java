/*
 * Answers the custom swipe layout's question of whether its content can still scroll up.
 */
package net.cyratro.android.recastes.activity.main;

import android.text.TextUtils;

import net.cyratro.android.recastes.view.CustomSwipeRefreshLayout;

final class PageScrollUpCallback implements CustomSwipeRefreshLayout.CanChildScrollUpCallback
{
  final MainActivity mainActivity;

  PageScrollUpCallback(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  @Override
  public final boolean canScrollUp()
  {
    boolean hasPage = !(mainActivity.currentPage == null || TextUtils.isEmpty(mainActivity.currentPage.getUrl()));
    // No page, or a page with an empty URL, counts as scrollable. Otherwise only scrollY above 0
    // does: 40 returns true and 0 returns false.
    return !hasPage || mainActivity.currentPage.getScrollY() > 0;

  }
}
