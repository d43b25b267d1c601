/*
 * Callback pair for an update check: one receives a fetched VersionInfo, the other reports
 * failure.
 */
package net.cyratro.android.videoapputilites.base.activity;

import net.cyratro.android.videoapputilites.update.model.VersionInfo;

public interface UpdateListener {
    public abstract void onUpdateChecked(VersionInfo versionInfo);
    public abstract void onUpdateError();
}
