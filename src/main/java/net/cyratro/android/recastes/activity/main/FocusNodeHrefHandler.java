/*
 * Handles messages with what 102 whose data bundle carries "url" and "src" strings, and uses arg1
 * as the chosen menu item to open either the link or the image, in the URL field or in a new tab.
 * Any other message goes to the default Handler handling.
 */
package net.cyratro.android.recastes.activity.main;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import net.cyratro.android.recastes.R;

final class FocusNodeHrefHandler extends Handler
{
  final MainActivity mainActivity;

  FocusNodeHrefHandler(MainActivity mainActivity)
  {
    super();
    this.mainActivity = mainActivity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    if (message.what != 102)
    {
      super.handleMessage(message);
    } else
    {
      String url = (String)message.getData().get("url");
      String image = (String)message.getData().get("src");
      // An empty link falls back to the image source, so an image with no link still passes the
      // emptiness check below.
      if ("".equals(url))
      {
        url = image;
      }
      if (!TextUtils.isEmpty(url))
      {
        switch (message.arg1)
        {
          case R.id.menu_open_image:
              mainActivity.setUrlText(image);
              return;
          case R.id.menu_open_image_in_new_tab:
              mainActivity.openInNewTab(image);
              break;
          case R.id.menu_open_link:
            mainActivity.setUrlText(url);
            return;
          case R.id.menu_open_link_in_new_tab:
            mainActivity.openInNewTab(url);
            return;
          default:
            break;
        }
      }
    }
  }
}
