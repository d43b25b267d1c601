/*
 * Cursor-backed drop-down adapter that suggests visited URLs as the user types.
 * runQueryOnBackgroundThread fetches matching rows from the database, newView and bindView show
 * each row's url column in a one-line item, convertToString turns a row into that url text, and a
 * click is passed to the subclass through onSuggestionSelected.
 */
package net.cyratro.android.recastes.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import net.cyratro.android.recastes.database.BrowserDatabase;

public abstract class HistorySuggestionAdapter extends CursorAdapter implements AdapterView.OnItemClickListener
{
  public HistorySuggestionAdapter(Context context, BrowserDatabase db)
  {
    // Starts with no cursor; true turns on auto-requery, so the adapter requeries when the
    // cursor's content changes.
    super(context, null, true);
    this.context = context;
    database = db;
  }

  public abstract void onSuggestionSelected();

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint)
  {
    if (getFilterQueryProvider() != null)
    {
      return getFilterQueryProvider().runQuery(constraint);
    }
    String query = constraint != null ? constraint.toString() : null;
    // Null or empty text returns a null cursor, so no suggestions appear. For example, typing
    // "wiki" binds the pattern "%wiki%", which matches any stored url that contains "wiki".
    if (query != null && !query.equals(""))
    {
      // Ten most recently visited pages whose url contains the typed text
      return database.database.rawQuery("SELECT * FROM visited_pages WHERE url LIKE ?  ORDER BY added DESC LIMIT 10",
              new String[] {"%" + query + "%"});
    }
    return null;
  }

  private static String readUrl(Cursor cursor)
  {
    return cursor.getString(cursor.getColumnIndexOrThrow("url"));
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor)
  {
    ((TextView) view).setText(readUrl(cursor));
  }

  @Override
  public CharSequence convertToString(Cursor cursor)
  {
    return readUrl(cursor);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    onSuggestionSelected();
  }

  private Context context;

  private BrowserDatabase database;
}
