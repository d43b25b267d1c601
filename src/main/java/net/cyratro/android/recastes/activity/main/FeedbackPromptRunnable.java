package net.cyratro.android.recastes.activity.main;

/**
 * Runs access$5700 on the UI thread for the listener's activity.
 */
final class FeedbackPromptRunnable implements Runnable
{
  final UnreadFeedbackListener listener;

  FeedbackPromptRunnable(UnreadFeedbackListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    MainActivity.access$5700(listener.mainActivity);
  }
}
