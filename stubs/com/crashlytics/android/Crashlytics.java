// Stand-in for Crashlytics crash reporting (no served package), written from its callers in
// MainActivity and PageView: reports go to android.util.Log instead of a service.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final Crashlytics instance = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
        instance.core.log(message);
    }

    public static void logException(Throwable throwable) {
        instance.core.logException(throwable);
    }
}
