package net.cyratro.android.recastes.activity.main;

/**
 * Runs access$5700 on the UI thread for the listener's activity.
 */
final class MainActivityClosure7Runnable implements Runnable
{
  final MainActivityClosure7 listener;

  MainActivityClosure7Runnable(MainActivityClosure7 listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    MainActivity.access$5700(listener.mainActivity);
  }
}
