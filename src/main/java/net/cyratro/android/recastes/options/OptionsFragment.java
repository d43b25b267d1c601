/*
 * Shows the settings screen from the preferences XML and keeps the summaries of the user-agent and
 * home-page entries in step with their values. onCreate sets each summary from the Application's
 * stored value and registers the fragment as the change listener. onPreferenceChange then updates
 * the summary from the new value and always returns true, so every change is saved. The UserAgent
 * enum maps the stored strings to choices.
 */
package net.cyratro.android.recastes.options;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.net.MalformedURLException;
import java.net.URL;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.app.Application;

public final class OptionsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	private Application application;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before findPreference, which only finds entries already loaded from the XML.
		addPreferencesFromResource(R.xml.preferences);

		// The hosting activity must be an OptionsActivity, or this cast throws.
		this.application = (Application) ((OptionsActivity) this.getActivity()).getApplication();

		Preference prefUserAgent = findPreference("user_agent");
		prefUserAgent.setOnPreferenceChangeListener(this);
		setUserAgentSummary(prefUserAgent, this.application.getUserAgent());

		Preference prefHomePage = findPreference("home_page");
		prefHomePage.setOnPreferenceChangeListener(this);
		((EditTextPreference) prefHomePage).getEditText().setSingleLine();
		((EditTextPreference) prefHomePage).getEditText().setSelectAllOnFocus(true);
		prefHomePage.setSummary(this.application.getHomePage());
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {

		String key = preference.getKey();
		if (key.equals("user_agent")) {
			setUserAgentSummary(preference, UserAgent.fromValue((String) newValue));
		} else if (key.equals("home_page")) {
			String urlValue = (String) newValue;
			preference.setSummary(urlValue);
			try {
				new URL(urlValue).getHost();
			} catch (MalformedURLException ignored) {
			}
		} else if (key.equals("home_page")) {
			preference.setSummary((String) newValue);
		}

		return true;
	}

	/**
	 * IPAD and IPHONE get their own strings, while ANDROID and CUSTOM keep the android string.
	 * DESKTOP reaches the default branch and gets the desktop string.
	 */
	private void setUserAgentSummary(final Preference userAgent, UserAgent value) {
		int resId = R.string.user_agent_android;
		switch (value) {
			case IPAD:
				resId = R.string.user_agent_ipad;
				break;
			case IPHONE:
				resId = R.string.user_agent_iphone;
				break;
			case ANDROID:
			case CUSTOM:
				break;
			default:
				resId = R.string.user_agent_desktop;
				break;
		}

		userAgent.setSummary(this.application.getResources().getString(resId));
	}

	/**
	 * Each constant's toString() is the string kept in preferences. fromValue maps that string
	 * back and returns null for anything else.
	 */
	public enum UserAgent {
		IPAD("ipad"),
		IPHONE("iphone"),
		ANDROID("android"),
		DESKTOP("desktop"),
		CUSTOM("custom");

		private final String value;

		UserAgent(String value) {
			this.value = value;
		}

		@Override
		public final String toString() {
			return this.value;
		}

		public static UserAgent fromValue(String value) {
			if (value.equals(IPAD.toString())) return IPAD;
			if (value.equals(IPHONE.toString())) return IPHONE;
			if (value.equals(ANDROID.toString())) return ANDROID;
			if (value.equals(DESKTOP.toString())) return DESKTOP;
			if (value.equals(CUSTOM.toString())) return CUSTOM;

			return null;
		}
	}
}
