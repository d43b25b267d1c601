/*
 * Drives the options screen through Robolectric the way a user would: it taps preference rows in
 * the list, picks dialog items or types text and presses OK, and idles the main looper after each
 * step so queued work runs before the next check. One test checks that a user agent chosen in
 * options reaches every open MainActivity tab once that activity resumes, first for a preset and
 * then for a custom string. The other checks that preference summaries show the current values and
 * still show them when the screen is opened again.
 */
package net.cyratro.android.recastes.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import java.util.List;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.main.MainActivity;
import net.cyratro.android.recastes.app.Application;
import net.cyratro.android.recastes.pageview.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	/**
	 * Runs every task queued on the main looper, so clicks, dialogs and preference changes take
	 * effect before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds and sets up OptionsActivity with the given intent, which is null in the summaries
	 * test, and returns the PreferenceFragment in the content view; idling first lets pending work
	 * finish before the fragment is looked up.
	 */
	private static PreferenceFragment openOptions(Intent intent) {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		idle();
		return (PreferenceFragment) options.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the preference's row in the settings list; the preference shows its dialog. */
	private static AlertDialog tap(PreferenceFragment fragment, String key) {
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		Preference preference = fragment.findPreference(key);
		// A row is matched by identity with the Preference object, so the adapter's items must be
		// the preferences themselves; if no row matches, nothing is clicked and the latest dialog
		// from an earlier tap is returned.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == preference) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
			}
		}
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Opens the user_agent list dialog and clicks each item whose label equals the given text
	 * exactly; a label that is not listed leaves the choice unchanged.
	 */
	private static void chooseUserAgent(PreferenceFragment fragment, String label) {
		AlertDialog dialog = tap(fragment, "user_agent");
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(label)) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		idle();
	}

	/**
	 * Opens the edit dialog of the preference, replaces the text in its EditText and presses the
	 * positive button so that the preference stores the new value.
	 */
	private static void editText(PreferenceFragment fragment, String key, String text) {
		AlertDialog dialog = tap(fragment, key);
		((EditTextPreference) fragment.findPreference(key)).getEditText().setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void chosenUserAgentReachesEveryOpenTabOnResume() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		shadowOf(main).clickMenuItem(R.id.menu_new_tab);
		// The new-tab item adds a second PageView to the activity's private pages list, read here
		// by reflection, so the check covers more than one tab.
		List<PageView> tabs = ReflectionHelpers.getField(main, "pages");
		assertEquals(2, tabs.size());
		String before = tabs.get(0).getSettings().getUserAgentString();

		((NavigationView) main.findViewById(R.id.navigaiton_view)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause().stop();
		PreferenceFragment fragment = openOptions(intent);
		chooseUserAgent(fragment, "iPhone");
		// The tabs are expected to carry the new agent only after MainActivity restarts and
		// resumes, and both tabs must end up with the same string.
		controller.restart().start().resume();
		idle();
		String iphone = tabs.get(0).getSettings().getUserAgentString();
		assertNotEquals(before, iphone);
		assertEquals(true, iphone.contains("iPhone"));
		assertEquals(iphone, tabs.get(1).getSettings().getUserAgentString());

		controller.pause().stop();
		fragment = openOptions(intent);
		// The custom text is saved before "Custom" is chosen, so by the time MainActivity resumes
		// both tabs use that literal string.
		editText(fragment, "custom_user_agent", "TestAgent/1.0");
		chooseUserAgent(fragment, "Custom");
		controller.restart().start().resume();
		idle();
		assertEquals("TestAgent/1.0", tabs.get(0).getSettings().getUserAgentString());
		assertEquals("TestAgent/1.0", tabs.get(1).getSettings().getUserAgentString());
	}

	@Test
	public void summariesFollowTheValues() {
		PreferenceFragment fragment = openOptions(null);
		Preference userAgent = fragment.findPreference("user_agent");
		Preference homePage = fragment.findPreference("home_page");
		// With nothing chosen yet, the user-agent summary reads "iPad" and the home page summary
		// equals the home page the Application reports.
		assertEquals("iPad", userAgent.getSummary().toString());
		assertEquals(Application.getInstance().getHomePage(), homePage.getSummary().toString());

		chooseUserAgent(fragment, "Desktop");
		assertEquals("Desktop", userAgent.getSummary().toString());
		editText(fragment, "home_page", "http://127.0.0.1/home");
		assertEquals("http://127.0.0.1/home", homePage.getSummary().toString());
		// The edited home page must reach Application.getHomePage, not only the summary.
		assertEquals("http://127.0.0.1/home", Application.getInstance().getHomePage());

		// A fresh OptionsActivity must still show both values, so the summaries have to come from
		// the saved preferences rather than from the earlier fragment.
		fragment = openOptions(null);
		assertEquals("Desktop", fragment.findPreference("user_agent").getSummary().toString());
		assertEquals("http://127.0.0.1/home", fragment.findPreference("home_page").getSummary().toString());
	}
}
