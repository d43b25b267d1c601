/*
 * WebView client that hands each page load it sees to the activity's openInNewTab and keeps its
 * own view blank.
 */
package net.cyratro.android.recastes.activity.main;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Redirects any navigation, other than to about:blank, into a new tab.
 */
final class NewWindowClient extends WebViewClient
{
  final MainActivity mainActivity;

  NewWindowClient(MainActivity mainActivity)
  {
    super();
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    if ("about:blank".equals(url))
    {
      return;
    }
    // Loading about:blank and then stopping leaves this view empty, and the check above keeps that
    // blank load from being redirected in turn.
    view.loadUrl("about:blank");
    view.stopLoading();
    mainActivity.openInNewTab(url);
  }
}
