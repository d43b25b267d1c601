/*
 * History suggestion adapter for the activity's URL field: choosing a suggestion hides the soft
 * keyboard and then loads whatever the field holds.
 */
package net.cyratro.android.recastes.activity.main;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import net.cyratro.android.recastes.database.BrowserDatabase;

final class UrlSuggestionAdapter extends HistorySuggestionAdapter
{
  final MainActivity mainActivity;

  UrlSuggestionAdapter(MainActivity mainActivity, Context context, BrowserDatabase browserDatabase)
  {
    super(context, browserDatabase);
    this.mainActivity = mainActivity;
  }

  @Override
  public final void onSuggestionSelected()
  {
    ((InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mainActivity.urlField.getWindowToken(), 0);
    // The field's text, not the clicked row, is what gets loaded, because no position or id is
    // passed on.
    mainActivity.loadUrlFromField();
  }
}
