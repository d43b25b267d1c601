/*
 * Shows the app's preference layout and keeps the volume target's summary in step with its stored
 * value. onCreate loads the preference resource, registers this activity as the listener on the
 * screen's shared preferences and writes the first summary; onSharedPreferenceChanged then
 * rewrites the summary on each change. onResume and onPause bracket the time the screen is visible
 * with the cast manager's UI counter.
 */
package net.cyratro.android.videoapputilites.chromecast.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import net.cyratro.android.videoapputilites.AppResources;

/**
 * Preference screen for the cast settings. Shows the current volume target in its summary and
 * the caption state while the screen is visible.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private VideoCastManager castManager;
    private ListPreference volumePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(AppResources.Preferences.application_preference);
        // The listener is registered before volumePreference is assigned a few lines below;
        // onSharedPreferenceChanged relies on that field.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        castManager = VideoCastManager.getInstance();
        volumePreference = (ListPreference) getPreferenceScreen().findPreference(
                "volume_target");
        // Uses the prefs_volume_default string when no value has been stored yet, so the first
        // summary always has a target.
        String target = prefs.getString("volume_target",
                getString(AppResources.Strings.prefs_volume_default));
        String summary = getResources().getString(
                AppResources.Strings.prefs_volume_title_summary, target);
        volumePreference.setSummary(summary);


        EditTextPreference versionPreference = (EditTextPreference) findPreference("app_version");
        versionPreference.setTitle("Version " + "1");
    }

    // Only the volume target preference is tracked here
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("volume_target".equals(key)) {
            // Defaults to an empty string, so a removed value shows the summary with an empty
            // target rather than the default.
            String target = sharedPreferences.getString("volume_target", "");
            String summary = getResources().getString(
                    AppResources.Strings.prefs_volume_title_summary, target);
            volumePreference.setSummary(summary);
        }
    }

    @Override
    protected void onResume() {
        if (castManager != null) {
            // incrementUiCounter() here is paired with decrementUiCounter() in onPause, and both
            // run only when a cast manager was obtained.
            castManager.incrementUiCounter();
            PreferenceScreen prefScreen = getPreferenceScreen();
            // Shows the not-available text unless the captions preference feature is enabled; in
            // that case the track manager's caption flag picks on or off.
            int value = com.google.android.libraries.cast.companionlibrary.R.string.ccl_info_na;
            if (castManager.isFeatureEnabled(VideoCastManager.FEATURE_CAPTIONS_PREFERENCE)) {
                value = (castManager.getTracksPreferenceManager().isCaptionEnabled())
                        ? com.google.android.libraries.cast.companionlibrary.R.string.ccl_on
                        : com.google.android.libraries.cast.companionlibrary.R.string.ccl_off;
            }
            // The summary is set from a resource id, so the screen must contain a preference with
            // the key caption.
            prefScreen.findPreference("caption").setSummary(value);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (castManager != null) {
            castManager.decrementUiCounter();
        }
        super.onPause();
    }
}
