/*
 * Click listener that opens the activity's drawer from its start edge, which is left in
 * left-to-right layouts and right in right-to-left ones.
 */
package net.cyratro.android.recastes.activity.main;

import android.support.v4.view.GravityCompat;
import android.view.View;

final class DrawerOpenClickListener implements View.OnClickListener
{
  final MainActivity mainActivity;

  DrawerOpenClickListener(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onClick(View v)
  {
    mainActivity.drawerLayout.openDrawer(GravityCompat.START);
  }
}
