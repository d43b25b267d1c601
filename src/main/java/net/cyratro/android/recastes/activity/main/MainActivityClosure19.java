package net.cyratro.android.recastes.activity.main;

import android.support.v4.view.GravityCompat;
import android.view.View;

/**
 * Opens the navigation drawer from its start edge, left in left-to-right layouts.
 */
final class MainActivityClosure19 implements View.OnClickListener
{
  final MainActivity mainActivity;

  MainActivityClosure19(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onClick(View v)
  {
    mainActivity.drawerLayout.openDrawer(GravityCompat.START);
  }
}
