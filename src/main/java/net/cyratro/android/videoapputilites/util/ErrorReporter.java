/*
 * Shows a long toast holding the shared request error string from AppResources, for a screen to
 * call when a load fails.
 */
package net.cyratro.android.videoapputilites.util;

import android.app.Activity;
import android.widget.Toast;

import net.cyratro.android.videoapputilites.AppResources;

public final class ErrorReporter
{
	/**
	 * Tells the user that loading failed.
	 */
	public static void show(final Activity activity)
	{
		Toast.makeText(activity, activity.getResources().getString(AppResources.Strings.common_request_error), Toast.LENGTH_LONG).show();
	}
}
