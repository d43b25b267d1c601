package net.cyratro.android.videoapputilites.update.model;

import java.io.Serializable;

/**
 * The published version and optional message that CheckUpdateTask hands to
 * CastManagerProvider.onUpdateChecked; passed to NewVersionActivity as an intent extra.
 */
public class VersionInfo implements Serializable {
    /**
     * Serializable so it can travel as an intent extra. The optional strings are null when the
     * JSON lacks them.
     */
    public int versionCode;
    public String versionName;
    public String changes;
    public String downloadUrl;

    public String messageTitle;
    public String messageContent;
    public String messageActionTitle;
    public String messageActionUrl;
    public boolean closeApp;
}
