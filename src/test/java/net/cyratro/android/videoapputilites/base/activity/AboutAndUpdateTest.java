/*
 * Exercises the about screen and the update flow driven by Application.onUpdateChecked and
 * onUpdateError. A VersionInfo built here is passed straight to the application; the test reads
 * which activity the application starts, then builds that activity to check its texts and buttons.
 * The update case walks from the new-version screen through remind-later, a download refused
 * storage permission that falls back to the browser, an automatic download on a later check, and
 * DownloadManager broadcasts that open the installer only for a successful download of this app.
 * Manual checks report an unchanged version or a request error by toast and clear manualCheck.
 */
package net.cyratro.android.videoapputilites.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.main.MainActivity;
import net.cyratro.android.recastes.app.Application;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndUpdateTest {
	/**
	 * The Robolectric application is cast to the app's Application so its update callbacks and
	 * manualCheck flag can be used directly.
	 */
	private final Application app = (Application) RuntimeEnvironment.getApplication();

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds an update description with the given version code; in the tests below code 1 counts
	 * as the installed version and code 2 as a newer one.
	 */
	private VersionInfo version(int code) {
		VersionInfo info = new VersionInfo();
		info.versionCode = code;
		info.versionName = "2.0";
		info.changes = "Faster casting";
		info.downloadUrl = "http://127.0.0.1/recaster-2.0.apk";
		return info;
	}

	@Test
	public void aboutFromTheDrawerShowsTitleDescriptionAndVersionWithoutUpdateButton() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((NavigationView) main.findViewById(R.id.navigaiton_view)).getMenu().performIdentifierAction(R.id.menu_about, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		assertEquals("About", about.getSupportActionBar().getTitle().toString());
		assertEquals(app.getString(R.string.app_name), text(about, R.id.about_title));
		assertEquals(app.getString(R.string.about_description), text(about, R.id.about_description));
		assertEquals("Version 1.0", text(about, R.id.about_version));
		// The check-for-updates button stays hidden on an about screen opened from the drawer.
		assertEquals(View.GONE, about.findViewById(R.id.about_check_updates).getVisibility());
	}

	@Test
	public void messageOpensDialogWhoseActionOpensTheUrl() {
		VersionInfo info = version(1);
		info.messageTitle = "News";
		info.messageContent = "Read this";
		info.messageActionTitle = "Open";
		info.messageActionUrl = "http://127.0.0.1/news";
		// With message fields set, onUpdateChecked starts DialogActivity even though code 1 is not
		// newer than the installed version.
		app.onUpdateChecked(info);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
		assertEquals("News", dialog.getSupportActionBar().getTitle().toString());
		assertEquals("Read this", text(dialog, R.id.dialog_message));
		TextView action = (TextView) dialog.findViewById(R.id.dialog_action_button);
		assertEquals("Open", action.getText().toString());

		// Tapping the action button must start an ACTION_VIEW intent for the message URL and
		// finish the dialog.
		action.performClick();
		Intent view = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void higherVersionOpensNewVersionScreen() {
		// The flag is set before the check, and opening the new-version screen must reset it to
		// false.
		app.manualCheck = true;
		app.onUpdateChecked(version(2));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NewVersionActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(app.manualCheck);

		NewVersionActivity later = Robolectric.buildActivity(NewVersionActivity.class, started).setup().get();
		assertEquals("New version", later.getSupportActionBar().getTitle().toString());
		assertEquals("2.0", text(later, R.id.new_version_name));
		// The changes view shows the change text, a blank line, then the download URL.
		assertEquals("Faster casting\n\nhttp://127.0.0.1/recaster-2.0.apk", text(later, R.id.new_version_changes));
		assertFalse(((CheckBox) later.findViewById(R.id.new_version_auto_update)).isChecked());
		later.findViewById(R.id.new_version_remind_later).performClick();
		assertTrue(later.isFinishing());

		// Download with the auto-update box ticked: the choice is kept; without storage permission
		// the update opens in the browser.
		NewVersionActivity now = Robolectric.buildActivity(NewVersionActivity.class, started).setup().get();
		((CheckBox) now.findViewById(R.id.new_version_auto_update)).setChecked(true);
		now.findViewById(R.id.new_version_download).performClick();
		assertTrue(app.getAutoUpdate());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(now).getLastRequestedPermission().requestedPermissions[0]);
		// The permission result is delivered by hand with request code 0; a denial must give the
		// browser-fallback toast, an intent for the APK URL, and a finishing screen.
		now.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.start_simple_update_download), ShadowToast.getTextOfLatestToast());
		assertEquals("http://127.0.0.1/recaster-2.0.apk", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(now.isFinishing());

		// A later automatic check with auto-update on starts the download by itself.
		started.putExtra("manual_checking", false);
		// The same intent, now marked as an automatic check while auto-update is on, must start
		// the download as soon as the screen is set up, announced by a toast.
		Robolectric.buildActivity(NewVersionActivity.class, started).setup();
		assertEquals(app.getString(R.string.start_auto_update), ShadowToast.getTextOfLatestToast());

		// With storage permission the update downloads; the installer opens only when that
		// download ends with the whole file.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Earlier intents are dropped so the null check below sees only what the download
		// broadcasts cause.
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(NewVersionActivity.class, started).setup();
		downloadEnds(99, DownloadManager.STATUS_SUCCESSFUL); // another app's download
		// Id 0 is marked failed; neither this broadcast nor the one for id 99 may open the
		// installer.
		downloadEnds(0, DownloadManager.STATUS_FAILED);
		assertNull(shadowOf(app).getNextStartedActivity());
		Robolectric.buildActivity(NewVersionActivity.class, started).setup();
		// Only a successful end for id 1 must produce the install intent, with the APK MIME type
		// and a file under Download.
		downloadEnds(1, DownloadManager.STATUS_SUCCESSFUL);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString().endsWith("/Download/recaster-2.0.apk"));
	}

	/**
	 * Stands in for DownloadManager finishing: when the id is below the number of requests the
	 * shadow recorded, that request gets the given status; the ACTION_DOWNLOAD_COMPLETE broadcast
	 * then carries the id, and idling the main looper lets the receiver run. An id of 99 is past
	 * the recorded requests, so only the broadcast is sent.
	 */
	private void downloadEnds(long id, int status) {
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		if (id < shadowOf(downloads).getRequestCount()) shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void manualCheckReportsSameVersionAndRequestError() {
		app.manualCheck = true;
		// An unchanged version code on a manual check starts no activity and shows the
		// already-actual toast instead.
		app.onUpdateChecked(version(1));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.dialog_new_version_already_actual), ShadowToast.getTextOfLatestToast());

		app.manualCheck = true;
		// An update error on a manual check shows the request-error toast and must clear the flag.
		app.onUpdateError();
		assertEquals(app.getString(R.string.common_request_error), ShadowToast.getTextOfLatestToast());
		assertFalse(app.manualCheck);
	}
}
