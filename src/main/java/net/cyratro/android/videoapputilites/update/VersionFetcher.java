/*
 * Downloads the version JSON from one fixed URL with a default RequestConfig and maps it onto a
 * VersionInfo. versionCode and versionName are required. A null response, text that is not a JSON
 * object, or a missing or unreadable required key each becomes a FetchException, with the JSON
 * error as its cause when there is one. The message fields are optional, and closeApp falls back
 * to false.
 */
package net.cyratro.android.videoapputilites.update;

import org.json.JSONException;
import org.json.JSONObject;

import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;

/**
 * Fetches the version info (a JSON object whose keys are VersionInfo's field names) from one URL.
 */
public class VersionFetcher {
    private final String url;

    public VersionFetcher(String url) {
        this.url = url;
    }

    public VersionInfo fetchVersionInfo() throws FetchException {
        RequestConfig config = new RequestConfig();
        // A null body means nothing came back, which is reported before any parsing is attempted.
        String json = HttpHelper.fetch(url, config);
        if (json == null) {
            throw new FetchException("No response from " + url);
        }
        try {
            JSONObject object = new JSONObject(json);
            VersionInfo info = new VersionInfo();
            // getInt and getString throw JSONException on a missing key, which the catch below
            // turns into a FetchException. For example, {"versionCode": 12, "versionName": "1.2"}
            // alone gives a VersionInfo with those two fields set, every message field null and
            // closeApp false.
            info.versionCode = object.getInt("versionCode");
            info.versionName = object.getString("versionName");
            info.changes = optString(object, "changes");
            info.downloadUrl = optString(object, "downloadUrl");
            info.messageTitle = optString(object, "messageTitle");
            info.messageContent = optString(object, "messageContent");
            info.messageActionTitle = optString(object, "messageActionTitle");
            info.messageActionUrl = optString(object, "messageActionUrl");
            info.closeApp = object.optBoolean("closeApp", false);
            return info;
        } catch (JSONException e) {
            throw new FetchException("Bad version info from " + url, e);
        }
    }

    // A missing or null key stays null, so onUpdateChecked sees no message.
    private static String optString(JSONObject object, String key) {
        // isNull is true both for an absent key and for an explicit JSON null, so both give null
        // instead of optString's text.
        return object.isNull(key) ? null : object.optString(key);
    }
}
