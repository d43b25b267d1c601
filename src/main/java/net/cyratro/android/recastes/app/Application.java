/*
 * Sets up the application: it fills in the cast settings the base class reads, runs the base
 * startup, keeps a static handle to itself and starts the ads library. The remaining methods read
 * and write user settings in the preferences object from the base class. Each setting has its own
 * key and default, and other code such as the options screen and the database helper reaches them
 * through getInstance().
 */
package net.cyratro.android.recastes.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.libraries.cast.companionlibrary.notification.VideoCastNotificationService;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.cast.RecasterVideoCastControllerActivity;
import net.cyratro.android.recastes.options.OptionsFragment;
import net.cyratro.android.videoapputilites.base.CastManagerProvider;
import net.cyratro.android.videoapputilites.http.HttpHelper;

public class Application extends CastManagerProvider {
	/**
	 * Set in onCreate after super.onCreate(), so getInstance() returns null before that point.
	 */
	private static Application instance;

	@Override
	public void onCreate() {
		// castAppId and castActivityClass are set before super.onCreate() so the base class sees
		// them when it builds the cast manager.
		castAppId = getString(R.string.cast_app_id);

		castActivityClass = RecasterVideoCastControllerActivity.class;

		VideoCastNotificationService.a();

		// castManager may still be null after this call, hence the null check below.
		super.onCreate();

		if (castManager != null) {
			castManager.c(false);
		}

		instance = this;

		final String appId = getString(R.string.admob_key);

		MobileAds.initialize(this, appId);

	}

	public static Application getInstance() {
		return instance;
	}

	@Override
	public final int getThemeId() {
		// Looks the style up by name at runtime, and getIdentifier yields 0 when no such style
		// exists.
		return getResources().getIdentifier("ReCasterTheme", "style", getPackageName());
	}

	@Override
	public final String getAppName() {
		return getResources().getString(R.string.app_name);
	}

	public final OptionsFragment.UserAgent getUserAgent() {
		// Falls back to the string "ipad". A stored value that matches no UserAgent makes this
		// return null.
		return OptionsFragment.UserAgent.fromValue(preferences.getString("user_agent", OptionsFragment.UserAgent.IPAD.toString()));
	}

	public final Boolean getYoutubeOpenFullScreen() {
		return preferences.getBoolean("youtube_open_full_screen", true);
	}

	public final Boolean getRestorePagesOnStart() {
		return preferences.getBoolean("restore_pages_on_start", true);
	}

	public final Boolean getAutoShowFoundVideos() {
		return preferences.getBoolean("auto_show_found_videos", true);
	}

	public final void setAutoShowFoundVideos(Boolean value) {
		preferences.edit().putBoolean("auto_show_found_videos", value).apply();
	}

	public final String getHomePage() {
		return preferences.getString("home_page", getResources().getString(R.string.pref_default_home_page));
	}

	public final void setHomePage(String value) {
		final SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString("home_page", value);
		preferencesEditor.apply();
	}

	public final String getCustomUserAgent() {
		return preferences.getString("custom_user_agent", HttpHelper.DEFAULT_USER_AGENT);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the extra dex files right after the base context is attached and before
		// onCreate runs, so classes in them can be loaded.
		MultiDex.install(this);
	}

}
