/*
 * Shows a server-supplied message with an optional action button, using the extras that
 * CastManagerProvider puts into the launching intent. The button opens actionUrl in another app
 * and closes this screen.
 */
package net.cyratro.android.videoapputilites.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cyratro.android.videoapputilites.AppResources;
import net.cyratro.android.videoapputilites.base.CastManagerProvider;

public class DialogActivity
    extends AppCompatActivity
    implements View.OnClickListener
{

    private boolean closeApp = false;

    private ActionBar actionBar;
    private CastManagerProvider application;

    private String actionUrl;


    public void onClick(View v){
        int id = v.getId();
        if (id == AppResources.Ids.dialog_action_button){
            // A null actionUrl only closes the screen; onCreate attaches the listener only when
            // both the URL and its title are present.
            if (actionUrl != null){
                Uri uri = Uri.parse(actionUrl);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/html");
                startActivity(intent);
            }
            finish();
        }
    }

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
        // The application must be a CastManagerProvider subclass, or this cast fails.
        application = (CastManagerProvider)getApplication();
        int appTheme = application.getThemeId();

        if (appTheme != 0){
            setTheme(appTheme);
        }

        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        setContentView(AppResources.Layouts.dialog);

        Intent intent = getIntent();

        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");

        actionUrl = intent.getStringExtra("action_url");
        String actionTitle = intent.getStringExtra("action_title");

        // Key spelled cose_app to match the extra written by CastManagerProvider; defaults to
        // false.
        closeApp = intent.getBooleanExtra("cose_app", false);

        // An empty or missing title keeps the action bar's current title.
        if ((title != null) && (!title.equals(""))) {
            actionBar.setTitle(title);
        }
        TextView messageTextView = (TextView) findViewById(AppResources.Ids.dialog_message);
        messageTextView.setText(message);

        Button button = (Button) findViewById(AppResources.Ids.dialog_action_button);
        if ((actionTitle != null) && (actionUrl != null)) {
            button.setText(actionTitle);
            button.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            button.setVisibility(View.INVISIBLE);
        }
        
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
        
    }
}
