/*
 * Starts the app the way the launcher does and prints the state of its window to standard output.
 * main passes the address on to the test through a system property, because JUnit builds and runs
 * show in an instance of its own. show opens the address if one is given, lets the main looper
 * settle, then prints the toolbar, the address field, the URL loaded, the counters and any
 * dialogs. The process exit status reports whether show ran without failing.
 */
package net.cyratro.android.recastes.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.cyratro.android.recastes.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric, its host, as the launcher does (the manifest's Application, then
 * MainActivity), opens the address given on the command line in the current tab, and prints what
 * the window shows. Started by the README's run command; not a test of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWindow {
    public static void main(String[] args) {
        // With no argument the property is empty, and show leaves the launched page as it is.
        System.setProperty("app.url", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(AppWindow.class);
        for (Failure failure : result.getFailures()) {
            // Failure traces go to standard error, so standard output holds only the window's
            // lines.
            System.err.println(failure.getTrace());
        }
        // Exits with 0 only when show passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TextView field = (TextView) activity.findViewById(R.id.url_field);
        String url = System.getProperty("app.url", "");
        // An empty address skips the go button, so the page MainActivity opened at launch is the
        // one reported.
        if (!url.isEmpty()) {
            field.setText(url);
            activity.findViewById(R.id.go_btn).performClick();
        }
        // Runs the work posted by launch and by the click before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("title:       " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("address:     " + field.getText());
        System.out.println("loading:     " + shadowOf(activity.currentPage).getLastLoadedUrl());
        System.out.println("tabs:        " + text(activity, R.id.tabs_count));
        System.out.println("videos:      " + text(activity, R.id.sources_count));
        // Only the latest dialog is checked, and it is printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:      " + shadowOf(dialog).getTitle());
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // A null fragment list is treated as empty; each fragment is printed by its class name.
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            System.out.println("dialog:      " + fragment.getClass().getSimpleName());
        }
    }

    private static String text(MainActivity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A counter that is missing or not visible prints as "-".
        return view == null || view.getVisibility() != android.view.View.VISIBLE ? "-" : view.getText().toString();
    }
}
