package net.cyratro.android.recastes.activity.main;

/**
 * Sets the tabs count badge text to a fixed count.
 */
final class TabsCountUpdater implements Runnable
{
  /**
   * Fixed at construction; a later count needs a new updater.
   */
  final int count;
  final MainActivity mainActivity;

  TabsCountUpdater(MainActivity mainActivity, int count)
  {
    this.mainActivity = mainActivity;
    this.count = count;
  }

  @Override
  public final void run()
  {
    // The text view must be touched on the UI thread, so this runs as a posted Runnable.
    mainActivity.tabsCountView.setText(String.valueOf(count));
  }
}
