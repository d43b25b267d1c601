/*
 * About screen that shows the app version and the title and description passed in the launching
 * intent, with an optional button that starts a manual update check. The check's result goes back
 * to the application object, not to this activity.
 */
package net.cyratro.android.videoapputilites.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cyratro.android.videoapputilites.AppResources;
import net.cyratro.android.videoapputilites.base.CastManagerProvider;

public class AboutActivity
    extends AppCompatActivity
    implements View.OnClickListener
{
    private ActionBar actionBar;
    private CastManagerProvider application;
    

    public void onClick(View v){
        int id = v.getId();
        if (id == AppResources.Ids.about_check_updates){
            // Setting manualCheck before the task starts makes the application report an
            // up-to-date or failed result instead of staying silent.
            application.manualCheck = true;
            CheckUpdateTask updateTask = new CheckUpdateTask(
                    application
            );
            updateTask.execute();
        }
    }

    /**
     * Returns true for every item, so all menu selections count as handled; only the home item
     * finishes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }


    public void onCreate(Bundle savedInstanceState)
    {
        application = (CastManagerProvider)getApplication();
        int appTheme = application.getThemeId();

        // The theme is applied before super.onCreate so that it takes effect for this window; 0
        // keeps the manifest theme.
        if (appTheme != 0){
            setTheme(appTheme);
        }

        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(AppResources.Strings.about_title);
        }

        setContentView(AppResources.Layouts.about);

        String aboutVersionText = getString(AppResources.Strings.about_version);
        TextView versionTextView = (TextView) findViewById(AppResources.Ids.about_version);
        // Replaces the {version} placeholder; for example "Version {version}" with version name
        // 2.1 becomes "Version 2.1".
        versionTextView.setText(aboutVersionText.replace("{version}", application.getVersionName()));

        
        Intent intent = getIntent();
        String description = intent.getStringExtra("about_description");
        TextView descriptionTextView = (TextView) findViewById(AppResources.Ids.about_description);
        descriptionTextView.setText(description);
        
        String title = intent.getStringExtra("about_title");
        TextView titleTextView = (TextView) findViewById(AppResources.Ids.about_title);
        titleTextView.setText(title);

        // The button is shown unless the launcher passes false for this extra.
        boolean showUpdateButton = intent.getBooleanExtra("about_show_check_version", true);
        Button button = (Button) findViewById(AppResources.Ids.about_check_updates);
        button.setOnClickListener(this);
        button.setVisibility(showUpdateButton ? View.VISIBLE : View.GONE);
        
    }
}
