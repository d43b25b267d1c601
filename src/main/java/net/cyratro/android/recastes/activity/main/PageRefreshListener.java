/*
 * Handles pull-to-refresh by reloading the current page, if there is one, and then clears the
 * spinner at once instead of waiting for the load to finish.
 */
package net.cyratro.android.recastes.activity.main;

import android.support.v4.widget.SwipeRefreshLayout;

final class PageRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
  final MainActivity mainActivity;

  PageRefreshListener(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onRefresh()
  {
    if (mainActivity.currentPage != null)
    {
      mainActivity.currentPage.reload();
    }
    mainActivity.swipeRefreshLayout.setRefreshing(false);
  }
}
