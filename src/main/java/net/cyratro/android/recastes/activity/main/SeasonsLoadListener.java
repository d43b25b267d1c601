package net.cyratro.android.recastes.activity.main;

import java.util.List;

import net.cyratro.android.recastes.pageview.PageLoadListener;
import net.cyratro.android.videoapputilites.media.VideoGroup;

/**
 * Drives the loading dialog and the seasons list for a page load. onLoaded(null) is a failure, as
 * ChannelGroupsListener.onError sends.
 */
final class SeasonsLoadListener implements PageLoadListener
{
  final MainActivity mainActivity;

  SeasonsLoadListener(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onLoadStarted()
  {
    // This opens the dialog that onLoaded dismisses.
    mainActivity.showLoadingDialog();
  }

  @Override
  public final void onLoaded(List<VideoGroup> videoGroups)
  {
    // The dialog may not exist, for example when loading started without one.
    if (mainActivity.progressDialog != null)
    {
      mainActivity.progressDialog.dismiss();
    }
    // A null list and a non-null list take different paths; an empty list still goes to
    // showSeasonsList.
    if (videoGroups != null)
    {
      mainActivity.showSeasonsList(videoGroups);
    } else
    {
      mainActivity.showLoadError();
    }
  }
}
