package net.cyratro.android.videoapputilites.util;

import android.content.Intent;
import android.net.Uri;

public final class IntentFactory
{
	/**
	 * A VIEW intent that opens the stream url as the given mime type in a player, with the title
	 * as the "title" extra.
	 */
	public static Intent create(final String url, final String mime, final String title)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Set together because setType alone clears the data and setData alone clears the type.
		intent.setDataAndType(Uri.parse(url), mime);
		intent.putExtra("title", title);
		return intent;
	}
}
