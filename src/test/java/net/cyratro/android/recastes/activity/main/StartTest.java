/*
 * Checks a launcher start of MainActivity: the application is the instance Application.getInstance
 * returns, the web view container holds a single page, and both that page and the address field
 * show the default home page.
 */
package net.cyratro.android.recastes.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsMainActivityWithTheHomePage() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling runs the work the start posted, so the page's first load is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Application app = (Application) activity.getApplication();
        assertEquals(app, Application.getInstance());
        // One child is the page of the single tab opened at start.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.web_view_ct)).getChildCount());
        String home = activity.getString(R.string.pref_default_home_page);
        assertEquals(home, shadowOf(activity.currentPage).getLastLoadedUrl());
        assertEquals(home, ((AutoCompleteTextView) activity.findViewById(R.id.url_field)).getText().toString());
    }
}
