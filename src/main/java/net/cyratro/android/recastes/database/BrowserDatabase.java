/*
 * Keeps browsing history and bookmarks in an SQLite file through one shared helper. getInstance()
 * builds the helper lazily from the application context, so Application.onCreate must already have
 * run. The constructor opens the writable database at once, which runs onCreate or onUpgrade. Both
 * tables share one layout, and upsertRecord writes to either one by name. The two readers page
 * through them forty rows at a time, newest first.
 */
package net.cyratro.android.recastes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import net.cyratro.android.recastes.app.Application;
import net.cyratro.android.recastes.model.Bookmark;
import net.cyratro.android.recastes.model.VisitedPage;

public final class BrowserDatabase extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance() call and reused after that.
	 */
	private static BrowserDatabase instance;

	public SQLiteDatabase database;

	private BrowserDatabase(final Context context) {
		// 2 is the schema version, so a file made at version 1 goes through onUpgrade.
		super(context, "vkvs_db", null, 2);
		this.database = getWritableDatabase();
	}

	public static BrowserDatabase getInstance() {
		if (null == instance) {
			instance = new BrowserDatabase(Application.getInstance().getApplicationContext());
		}
		return instance;
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE visited_pages ( _id INTEGER PRIMARY KEY, url VARCHAR( 255 ), title VARCHAR( 255 ), added INTEGER );");
		db.execSQL("CREATE TABLE bookmarks ( _id INTEGER PRIMARY KEY, url VARCHAR( 255 ), title VARCHAR( 255 ), added INTEGER );");
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 does anything. It adds the bookmarks table and leaves
		// visited_pages as it is.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("CREATE TABLE bookmarks ( _id INTEGER PRIMARY KEY, url VARCHAR( 255 ), title VARCHAR( 255 ), added INTEGER );");
		}
	}

	/**
	 * The URL is matched and stored as given, through parameters. A match refreshes the title and
	 * the added time instead of inserting a second row.
	 */
	public final void upsertRecord(final String tableName, final String url, final String title) {
		Cursor cursor = this.database.query(tableName, null, "url = ?", new String[]{url}, null, null, null);
		// -1 means no row has this URL. When several rows match, only the first one is used.
		int findId = -1;

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				findId = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}

		final ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("title", title);
		// Stored as epoch milliseconds, and both readers sort on this column.
		values.put("added", System.currentTimeMillis());

		if (findId != -1) {
			this.database.update(tableName, values, "_id = ?", new String[]{String.valueOf(findId)});
		} else {
			this.database.insert(tableName, null, values);
		}
	}

	public final void deleteBookmark(int rowId) {
		this.database.delete("bookmarks", "_id = ?", new String[]{
				Integer.toString(rowId)
		});
	}

	/**
	 * Returns at most 40 rows, newest added first, after skipping offset rows: offset 40 gives the
	 * 41st to 80th most recent. An empty table gives an empty list, never null.
	 */
	public final ArrayList<VisitedPage> getVisitedPages(int offset) {
		// get 40 results, start from the offset

		Cursor cursor = this.database.rawQuery("SELECT * FROM visited_pages ORDER BY added DESC LIMIT 40 OFFSET " + String.valueOf(offset), null);
		ArrayList<VisitedPage> results = new ArrayList<>();

		if (null != cursor) {

			if (cursor.moveToFirst()) {

				// Column indexes are looked up once, before the loop, not once per row.
				int columnIndexTitle = cursor.getColumnIndex("title");
				int columnIndexUrl = cursor.getColumnIndex("url");
				int columnIndexAdded = cursor.getColumnIndex("added");
				int columnIndexId = cursor.getColumnIndex("_id");
				VisitedPage p;

				do {
					p = new VisitedPage();
					p.selected = false;
					p.rowId = cursor.getInt(columnIndexId);
					p.title = cursor.getString(columnIndexTitle);
					p.url = cursor.getString(columnIndexUrl);
					p.addedTime = cursor.getLong(columnIndexAdded);
					results.add(p);
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return results;
	}

	/**
	 * Pages the same way as getVisitedPages, forty rows per call, newest first.
	 */
	public final ArrayList<Bookmark> getBookmarks(int offset) {

		Cursor cursor = this.database.rawQuery("SELECT * FROM bookmarks ORDER BY added DESC LIMIT 40 OFFSET " + String.valueOf(offset), null);
		ArrayList<Bookmark> results = new ArrayList<>();

		if (null != cursor) {

			if (cursor.moveToFirst()) {
				int columnIndexTitle = cursor.getColumnIndex("title");
				int columnIndexUrl = cursor.getColumnIndex("url");
				int columnIndexAdded = cursor.getColumnIndex("added");
				int columnIndexId = cursor.getColumnIndex("_id");
				Bookmark b;

				do {
					b = new Bookmark(cursor.getInt(columnIndexId), cursor.getString(columnIndexTitle),
							cursor.getString(columnIndexUrl), cursor.getLong(columnIndexAdded));
					results.add(b);
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return results;
	}

	/**
	 * Escapes quotes with backslashes. Null and empty input come back unchanged.
	 */
	public static String escapeSql(final String value) {
		if (!TextUtils.isEmpty(value)) {
			return value.replace("'", "\\'").replace("\"", "\\\"");
		}
		return value;
	}
}
