/*
 * Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesUtil, written from
 * its caller (CastUtils.checkPlayServices). It answers that Play services are there (status 0)
 * unless a test sets another status with setAvailabilityStatus; the error intent for a status
 * leads where the real one does (the store page, or the app settings of Play services).
 */
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class GooglePlayServicesUtil {
    private static final String PACKAGE = "com.google.android.gms";
    private static int availabilityStatus = 0;

    /** Sets what isGooglePlayServicesAvailable answers from now on (0 means available). */
    public static void setAvailabilityStatus(int status) {
        availabilityStatus = status;
    }

    /**
     * Ignores the context. The real call checks the Play services package installed on the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return availabilityStatus;
    }

    /** The intent that resolves a status, or null when the status has none. */
    public static PendingIntent getErrorPendingIntent(int status, Context context, int requestCode) {
        Intent intent;
        switch (status) {
            case 1:
            case 2:
            case 42:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
                break;
            case 3:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PACKAGE));
                break;
            default:
                return null;
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
