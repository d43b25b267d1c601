/*
 * Forwards every drawer event to the activity's drawer toggle. While the drawer is open, it blocks
 * focus for the layout's descendants: the prior focus mode is saved in the activity on open and
 * restored on close.
 */
package net.cyratro.android.recastes.activity.main;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import net.cyratro.android.recastes.R;

final class NavigationDrawerListener implements DrawerLayout.DrawerListener
{
  final NavigationView navigationView;

  final MainActivity mainActivity;

  NavigationDrawerListener(MainActivity mainActivity, NavigationView navigationView)
  {
    this.mainActivity = mainActivity;
    this.navigationView = navigationView;
  }

  @Override
  public final void onDrawerSlide(View drawer, float slideOffset)
  {
    mainActivity.drawerToggle.onDrawerSlide(drawer, slideOffset);
  }

  @Override
  public final void onDrawerOpened(View drawer)
  {
    mainActivity.drawerToggle.onDrawerOpened(drawer);
    // Saved before the change so that onDrawerClosed can restore it. A close with no earlier open
    // restores whatever value the activity field already holds.
    mainActivity.descendantFocusability = mainActivity.drawerLayout.getDescendantFocusability();
    // Keeps child views from taking focus while the drawer is open.
    mainActivity.drawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    navigationView.getMenu().findItem(R.id.menu_action_feedback);

  }

  @Override
  public final void onDrawerClosed(View drawer)
  {
    mainActivity.drawerToggle.onDrawerClosed(drawer);
    mainActivity.drawerLayout.setDescendantFocusability(mainActivity.descendantFocusability);
  }

  @Override
  public final void onDrawerStateChanged(int newState)
  {
    mainActivity.drawerToggle.onDrawerStateChanged(newState);
  }
}
