package net.cyratro.android.recastes.activity.main;

/**
 * Shows the new-answer feedback prompt on the UI thread for the listener's activity.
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
    // Runs on the UI thread, because UnreadFeedbackListener posts it with runOnUiThread.
    listener.mainActivity.showFeedbackPrompt(false);
  }
}
