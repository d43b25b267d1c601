/*
 * Builds the Cast MediaInfo for a stream and checks whether Google Play Services is usable on the
 * device. buildMediaInfo picks a content type from the URL extension, falling back on the stream's
 * declared type. It then decides whether the stream is adaptive; for adaptive streams it may route
 * the URL through a proxy when a HEAD request shows the server does not allow every origin, and it
 * marks the stream live or buffered. The static tables are filled once in the class initializer
 * and are only read afterwards. checkPlayServices shows a dialog whose title, message and button
 * depend on the availability status, unless the user has turned it off through a stored
 * preference.
 */
package net.cyratro.android.videoapputilites.chromecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.utils.PreferenceAccessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.cyratro.android.videoapputilites.AppResources;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.util.UrlUtils;
import net.cyratro.android.videoapputilites.hls.HlsParser;
import net.cyratro.android.videoapputilites.hls.HlsStream;
import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;

public final class CastUtils {
    private static String logTag = "CastUtils";
    /**
     * Maps a file extension to the MIME type sent to the receiver; keys must be lowercase because
     * buildMediaInfo lowercases the extension before the lookup.
     */
    private static final HashMap<String, String> mimeTypes;
    /**
     * Extensions whose URLs count as adaptive even when StreamInfo.type is neither HLS nor DASH.
     */
    private static final ArrayList<String> adaptiveExtensions;
    /**
     * Proxy base URLs, each ending in a slash, because the proxied URL is formed by appending the
     * stream URL, minus its scheme, straight after the base.
     */
    private static final ArrayList<String> proxyUrls;

    static {
        mimeTypes = new HashMap<String,String>() {{
            put("flv",  "video/x-flv");
            put("mp4",  "video/mp4");
            put("mpeg", "video/mp4");
            put("ogg",  "video/ogg");
            put("ogv",  "video/ogg");
            put("webm", "video/webm");
            put("ts",   "video/MP2T");
            put("3gp",   "video/3gpp");
            put("mov",   "video/quicktime");
            put("avi",   "video/x-msvideo");
            put("wmv",   "video/x-ms-wmv");
            put("m3u8", "application/x-mpegURL");
            put("dash", "application/dash+xml");
            put("mpd", "application/dash+xml");
            put("ism",  "application/vnd.ms-sstr+xml");
            put("ismc", "application/vnd.ms-sstr+xml");

            // images
            put("gif", "image/gif");
            put("jpeg", "image/jpeg");
            put("jpg", "image/jpeg");
            put("jpg", "image/pjpeg"); // progressive jpeg
            put("png", "image/png");
            put("svg", "image/svg+xml");
            put("tiff", "image/tiff");
            put("ico", "image/vnd.microsoft.icon");
            put("wbmp", "image/vnd.wap.wbmp");
        }};
        adaptiveExtensions = new ArrayList<String>() {{
            add("m3u8");
            add("dash");
            add("mpd");
            add("ism");
            add("ismc");
        }};
        proxyUrls = new ArrayList<String>() {{
            add("http://proxy1.example/");
        }};
    }

    /**
     * Looks up the string resource idRes and shows it as a long toast on the given context.
     */
    public static void showToast(final Context context, int idRes) {
        String text = context.getString(idRes);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Only urlImage1 is optional; urlImage2 is always parsed and added as an image. For adaptive
     * streams this may do network I/O (a HEAD request and possibly an HLS playlist fetch), so the
     * calling thread waits on it.
     */
    public static MediaInfo buildMediaInfo(StreamInfo streamInfo, String title, String subTitle,
                                           String studio, String urlImage1, String urlImage2) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        // url starts as the original stream URL and is replaced only when a proxy is used; the HLS
        // playlist lookup below still reads streamInfo.url.
        String url = streamInfo.url;

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, studio);
        if (urlImage1 != null) movieMetadata.addImage(new WebImage(Uri.parse(urlImage1)));
        movieMetadata.addImage(new WebImage(Uri.parse(urlImage2)));

        // content type
        String urlExt = UrlUtils.extension(streamInfo.url).toLowerCase();
        // Lookup uses the lowercased extension. A URL with no known extension is sent as its
        // type's manifest when streamInfo.type marks it as HLS or DASH, else as video/mp4.
        String contentType = mimeTypes.get(urlExt);
        if (contentType == null) contentType = streamInfo.type == StreamInfo.StreamType.HLS ? mimeTypes.get("m3u8")
                : streamInfo.type == StreamInfo.StreamType.DASH ? mimeTypes.get("mpd") : "video/mp4";

        // stream type
        boolean isAdaptive = false;
        // A declared HLS or DASH type decides on its own; otherwise the extension decides, so a
        // URL ending in .mpd is treated as adaptive whatever its declared type.
        if (streamInfo.type == StreamInfo.StreamType.DASH || streamInfo.type == StreamInfo.StreamType.HLS) {
            isAdaptive = true;
        }
        else {
            String extension = UrlUtils.extension(streamInfo.url).toLowerCase();
            isAdaptive = adaptiveExtensions.indexOf(extension) >= 0;
        }

        // Non-adaptive streams keep the buffered type; only adaptive streams are checked for
        // liveness.
        int streamType = MediaInfo.STREAM_TYPE_BUFFERED;

        if (isAdaptive) {
            // needsCorsProxy issues the HEAD request against the unproxied URL, so a proxy is
            // chosen from the origin server's own headers.
            if (needsCorsProxy(url)) {
                boolean wasSecure = false;
                if (url.startsWith("https")) {
                    wasSecure = true;
                }
                String removed = url.replace("http://", "").replace("https://", "");

                int min = 0;
                int max = proxyUrls.size() - 1;
                Random rand = new Random();
                // nextInt(max - min + 1) + min gives an index from 0 to size - 1; with the single
                // entry in proxyUrls it is always 0.
                int value = rand.nextInt((max - min) + 1) + min;
                String proxyUrl = proxyUrls.get(value);
                if (wasSecure) {
                    // A secure source gets the https form of the proxy base, so the rewritten URL
                    // keeps the source's scheme.
                    proxyUrl = proxyUrl.replace("http://", "https://");
                }
                url = proxyUrl + removed;
            }

            // Starts as live, so DASH streams, and HLS streams whose playlist cannot be obtained,
            // are sent as live.
            boolean isLive = true;
            if (streamInfo.type == StreamInfo.StreamType.HLS) {
                HlsStream hlsStream = streamInfo.hlsStream;
                if (hlsStream == null)
                    hlsStream = HlsParser.parsePlaylist(streamInfo.url, true);
                if (hlsStream != null) {
                    isLive = hlsStream.live;
                }
            }
            if (isLive)
                streamType = MediaInfo.STREAM_TYPE_LIVE;
            else
                streamType = MediaInfo.STREAM_TYPE_BUFFERED;
        }

        //Creating Media Info object to communicate with cast device. Here in media info, we are passing
        //content id as same as the content url.
        MediaInfo.Builder b = new MediaInfo.Builder(url);
        // Stream type, content type and metadata are all set before build(); the content id is the
        // possibly proxied url.
        b.setStreamType(streamType);
        b.setContentType(contentType);
        b.setMetadata(movieMetadata);
        return b.build();
    }

    /**
     * Returns false only when the first Access-Control-Allow-Origin value is exactly "*"; a
     * missing header, a named origin or an IOException all leave it true, so the proxy is used.
     */
    private static boolean needsCorsProxy(String url) {
        // A proxy is needed unless the server allows any origin.
        boolean needsProxy = true;

        // A default RequestConfig is used for the HEAD request; no per-call settings are applied.
        RequestConfig request = new RequestConfig();
        try {
            List<String> corsHeaders = HttpHelper.fetchHead(url, request).headers
                    .get("Access-Control-Allow-Origin");
            if (corsHeaders != null && corsHeaders.size() > 0) {
                String value = corsHeaders.get(0);
                if ("*".equals(value)) needsProxy = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return needsProxy;
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it isn't installed, an error dialog will be displayed to allow the user
     * to download the APK from the Google Play Store or enable it in the
     * device's system settings.
     */
    public static boolean checkPlayServices(final Activity activity) {
        // A status of 0 returns true at once; any other status returns false, whether or not the
        // dialog is shown.
        int apiAvailabilityStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (apiAvailabilityStatus != 0) {
            final PreferenceAccessor prefsHelper = new PreferenceAccessor(activity);
            // This flag is written by the negative button below; once it is true, no dialog is
            // built and the method just returns false.
            boolean disableErrorAlert = prefsHelper.getBooleanFromPreference("chromecast-disable-gps-error-alert", false);
            if (!disableErrorAlert) {
                // Resolution intent for this status; it may be null, which each button and the
                // cancel handler check before using it.
                final PendingIntent pendingIntent =
                        GooglePlayServicesUtil.getErrorPendingIntent(apiAvailabilityStatus,
                                activity, 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                Resources resources = activity.getResources();
                String title = null;
                // Statuses 1, 2 and 3 select the install, update and enable titles; any other
                // status leaves the title null.
                switch (apiAvailabilityStatus) {
                    case 1:
                        title = resources.getString(AppResources.Strings.common_google_play_services_install_title);
                        break;

                    case 2:
                        title = resources.getString(AppResources.Strings.common_google_play_services_update_title);
                        break;

                    case 3:
                        title = resources.getString(AppResources.Strings.common_google_play_services_enable_title);
                        break;
                    default:
                        break;
                }
                builder.setTitle(title);
                String text;
                // The app name is passed as the format argument of each message except the
                // fallback used for unlisted statuses.
                String appName = CastUtils.getAppName(activity);
                switch (apiAvailabilityStatus) {
                    case 1:
                        text = resources.getString(AppResources.Strings.common_google_play_services_install_text,
                                appName);
                        break;

                    case 2:
                        text = resources.getString(AppResources.Strings.common_google_play_services_update_text,
                                appName);
                        break;

                    case 3:
                        text = resources.getString(AppResources.Strings.common_google_play_services_enable_text,
                                appName);
                        break;

                    case 9:
                        text = resources.getString(AppResources.Strings.common_google_play_services_unsupported_text,
                                appName);
                        break;

                    case 18:
                        text = resources.getString(AppResources.Strings.common_google_play_services_updating_text,
                                appName);
                        break;

                    default:
                        text = resources.getString(AppResources.Strings.common_google_play_services_unknown_issue);
                }
                builder.setMessage(text);
                int actionButtonId = 0;
                // Status 42 gets the update button, but it has no case in the two switches above,
                // so it shows the fallback message and a null title.
                switch (apiAvailabilityStatus) {
                    case 1:
                        actionButtonId = AppResources.Strings.common_google_play_services_install_button;
                        break;
                    case 2:
                    case 42:
                        actionButtonId = AppResources.Strings.common_google_play_services_update_button;
                        break;

                    case 3:
                        actionButtonId = AppResources.Strings.common_google_play_services_enable_button;
                        break;

                    default:
                        actionButtonId = AppResources.Strings.common_ok;
                }
                // The positive button starts the resolution intent when there is one and dismisses
                // the dialog in every case; a cancelled intent is only logged.
                builder.setPositiveButton(actionButtonId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            if (pendingIntent != null) {
                                pendingIntent.send();
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                        .setNegativeButton(AppResources.Strings.do_not_remind_me_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (pendingIntent != null) {
                                    pendingIntent.cancel();
                                }

                                // Saves the opt-out, so later calls skip the dialog and only
                                // return false.
                                prefsHelper.saveBooleanToPreference("chromecast-disable-gps-error-alert", Boolean.TRUE);
                                dialog.dismiss();

                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog (back or outside tap) only cancels the
                                // intent; the opt-out is not saved, so the dialog can appear again
                                // on the next call.
                                if (pendingIntent == null){
                                    return;
                                }
                                pendingIntent.cancel();

                            }
                        });
                builder.show();
            }
            return false;
        }
        return true;
    }

    private static String getAppName(final Context ctx) {
        PackageManager pm = ctx.getApplicationContext().getPackageManager();
        // A label written out in the manifest is used as is (ApplicationInfo.name would be the
        // Application class); otherwise the label is looked up, and the package name is kept if
        // the lookup fails.
        CharSequence appName = ctx.getApplicationInfo().nonLocalizedLabel;
        if (TextUtils.isEmpty(appName)) {
            appName = ctx.getPackageName();
            ApplicationInfo app = null;
            try {
                app = pm.getApplicationInfo(ctx.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            if (app != null) {
                appName = pm.getApplicationLabel(app).toString();
            }
        }
        return appName.toString();
    }
}
