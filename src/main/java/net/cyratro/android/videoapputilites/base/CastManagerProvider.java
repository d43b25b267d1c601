/*
 * Serves as the application base that owns one shared video cast manager and runs the update flow.
 * A check result arrives through the listener methods, which show a server message, open the
 * new-version screen or report the status, and downloadUpdate fetches the package. The cast
 * manager is static and built only on the first onCreate, so every component reads the same
 * instance through getCastManager. Callers set the public manualCheck flag before a check starts;
 * both result callbacks read it to decide how much to show, then clear it.
 */
package net.cyratro.android.videoapputilites.base;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cyratro.android.videoapputilites.AppResources;
import net.cyratro.android.videoapputilites.base.activity.DialogActivity;
import net.cyratro.android.videoapputilites.base.activity.NewVersionActivity;
import net.cyratro.android.videoapputilites.base.activity.UpdateListener;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;
import net.cyratro.android.videoapputilites.util.UrlUtils;

public abstract class CastManagerProvider extends Application implements UpdateListener {
    /**
     * Read only when the cast manager is first built in onCreate, so it has to be assigned before
     * the application is created; later changes do not reach the existing manager.
     */
    public static String castAppId = null;
    private static List<MediaQueueItem> castItems = new ArrayList<>();
    protected SharedPreferences preferences;
    protected static VideoCastManager castManager = null;
    /**
     * Passed to the cast manager as its controller screen at creation; like castAppId, a change
     * has effect only before the first onCreate.
     */
    protected static Class<?> castActivityClass = VideoCastControllerActivity.class;

    /**
     * True while a user-started check is running; callers set it, and every check result or error
     * clears it.
     */
    public boolean manualCheck = false;

    public abstract int getThemeId();
    public abstract String getAppName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any getAutoUpdate or setAutoUpdate call, since those use this field
        // without a null check.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // initialize the CastManager
        final Context context = getApplicationContext();
        // Guarded so the static manager is built once per process and then shared.
        if (castManager == null) {
            castManager = VideoCastManager.initialize(context, castAppId, castActivityClass, null);
            castManager.setVolumeStep(0.05);
            castManager.enableFeatures(VideoCastManager.FEATURE_CAPTIONS_PREFERENCE);
            castManager.j = false;
            castManager.S();
            castManager.a(Locale.getDefault());
            castManager.c(true);
        }
    }

    /**
     * Defaults to false when the preference was never written.
     */
    public final Boolean getAutoUpdate(){
        return preferences.getBoolean("auto_update", false);
    }

    public final void setAutoUpdate(Boolean autoUpdate){
        preferences.edit().putBoolean("auto_update", autoUpdate).apply();
    }

    /**
     * Returns an empty string, not null, if the package lookup fails, so callers can put it into
     * text without a check.
     */
    public final String getVersionName(){
        String result = "";
        try {
            PackageInfo pInfo =
                    getPackageManager().getPackageInfo(getPackageName(), 0);
            result = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        return result;
    }

    public static VideoCastManager getCastManager() {
        return castManager;
    }

    @Override
    public final void onUpdateChecked(VersionInfo versionInfo) {

        Resources resources = getResources();

        // On automatic checks a server message wins over the version check: when messageContent is
        // set and manualCheck is false, only the dialog is shown and no versions are compared.
        if (!manualCheck && versionInfo.messageContent != null){
            Intent dialogIntent = new Intent(this, DialogActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra("title", versionInfo.messageTitle);
            dialogIntent.putExtra("message", versionInfo.messageContent);
            dialogIntent.putExtra("action_title", versionInfo.messageActionTitle);
            dialogIntent.putExtra("action_url", versionInfo.messageActionUrl);
            // The key spelled cose_app must match the key DialogActivity reads.
            dialogIntent.putExtra("cose_app", versionInfo.closeApp);
            startActivity(dialogIntent);
        } else {
            // Stays 0 if the lookup fails, so any positive server versionCode then counts as
            // newer.
            int versionCode = 0;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Example: installed code 12 and server code 13 open the new-version screen; server
            // code 12 on a manual check shows the already-current toast; on an automatic check an
            // equal or lower code shows nothing.
            if (versionInfo.versionCode > versionCode){
                Intent intent = new Intent();
                intent.setClass(this, NewVersionActivity.class);
                intent.putExtra("version_info", versionInfo);
                intent.putExtra("manual_checking", manualCheck);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (manualCheck && versionCode >= versionInfo.versionCode) {
                Toast.makeText(this, resources.getString(AppResources.Strings.dialog_new_version_already_actual), Toast.LENGTH_LONG).show();
            }
        }

        // Cleared on every path, so the next check counts as automatic unless a caller sets the
        // flag again.
        manualCheck = false;
    }

    @Override
    public final void onUpdateError() {
        // Errors on automatic checks are silent; only a user-started check shows the failure
        // toast.
        if (manualCheck){
            Resources resources = getResources();
            Toast.makeText(this, resources.getString(AppResources.Strings.common_request_error), Toast.LENGTH_LONG).show();
        }
        manualCheck = false;
    }

    public final void downloadUpdate(final VersionInfo versionInfo){

        int permissionCheck =
            ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without storage write permission the download manager path is skipped, and the link is
        // opened in another app instead.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){

            String name = getAppName();
            String nameVersion = name + " v."+ versionInfo.versionName;
            String description = getString(AppResources.Strings.new_version_download_description, name);
            String apkFileName = UrlUtils.fileName(versionInfo.downloadUrl, true);
            // Falls back to a fixed name when no file name can be taken from the URL.
            if (TextUtils.isEmpty(apkFileName)) apkFileName = "update.apk";

            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+apkFileName;
            final Uri fileUri = Uri.parse("file://" + filePath);

            File file = new File(filePath);

            // Removes any earlier file at this path before the download targets it; the install
            // intent later points at this same URI.
            if (file.exists()){
                file.delete();
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionInfo.downloadUrl));
            request.setDescription(description);
            request.setTitle(nameVersion);
            request.setDestinationUri(fileUri);

            final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver below matches completion broadcasts against the id returned here.
            final long downloadId = manager.enqueue(request);

            BroadcastReceiver onComplete = new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {
                    // other downloads end here too; only this one's end counts, and only a
                    // whole file installs
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return;
                    Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            == DownloadManager.STATUS_SUCCESSFUL) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.setDataAndType(fileUri, "application/vnd.android.package-archive");
                        startActivity(install);
                    }
                    cursor.close();
                    // Unregisters only after its own download ends, successful or not; broadcasts
                    // for other ids return early and leave it registered.
                    unregisterReceiver(this);
                }
            };

            registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        } else {
            Uri uri = Uri.parse(versionInfo.downloadUrl);
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tries a text/html typed view first; if no activity accepts it, the catch retries
                // with the bare URI.
                intent.setDataAndType(uri, "text/html");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();

                // fall back to opening the URL without a type
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }
}
