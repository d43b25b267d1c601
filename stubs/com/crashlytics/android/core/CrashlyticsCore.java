// Stand-in for the Crashlytics core kit, written from its callers (Crashlytics.getInstance().core):
// writes what it is given to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
