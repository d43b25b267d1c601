/*
 * When the loading dialog is cancelled, stops the current page's load, and does nothing if no page
 * is open.
 */
package net.cyratro.android.recastes.activity.main;

import android.content.DialogInterface;

final class LoadingDialogCancelListener implements DialogInterface.OnCancelListener
{
  final MainActivity mainActivity;

  LoadingDialogCancelListener(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (mainActivity.currentPage != null)
    {
      mainActivity.currentPage.cancelLoad();
    }
  }
}
