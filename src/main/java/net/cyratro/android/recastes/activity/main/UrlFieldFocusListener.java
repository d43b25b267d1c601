/*
 * Records whether the URL field is being edited; when the field loses focus, it puts the current
 * page's URL back in before refreshing the toolbar buttons.
 */
package net.cyratro.android.recastes.activity.main;

import android.view.View;

final class UrlFieldFocusListener implements View.OnFocusChangeListener
{
  final MainActivity mainActivity;

  UrlFieldFocusListener(MainActivity mainActivity)
  {
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    MainActivity.editingUrl = hasFocus;
    if (!hasFocus)
    {
      mainActivity.urlField.setText(mainActivity.currentPage.getUrl());
    }
    mainActivity.updateToolbarButtons();
  }
}
