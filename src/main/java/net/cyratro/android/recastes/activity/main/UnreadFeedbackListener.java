/*
 * Keeps the activity's unread feedback count up to date and posts the feedback prompt to the UI
 * thread when the count rises.
 */
package net.cyratro.android.recastes.activity.main;

import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

final class UnreadFeedbackListener implements UnreadMessagesListener
{
  final MainActivity mainActivity;

  UnreadFeedbackListener(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onUnreadMessageCountChanged(int count)
  {
    if (!mainActivity.paused && count > mainActivity.unreadCount)
    {
      mainActivity.runOnUiThread(new FeedbackPromptRunnable(this));
    }
    // The count is stored even while the activity is paused, so a rise during a pause does not
    // prompt after resume.
    mainActivity.unreadCount = count;
  }
}
