/*
 * Screen that presents a newer version, passed as a serialized VersionInfo, lets the user store
 * the auto-update choice and starts the download through the application. On Android M and later,
 * missing storage permission is requested first; the permission callback then downloads anyway,
 * because downloadUpdate itself opens the link in another app when the permission is still
 * missing. An automatic check with auto-update enabled starts the download straight from onCreate.
 */
package net.cyratro.android.videoapputilites.base.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import net.cyratro.android.videoapputilites.AppResources;
import net.cyratro.android.videoapputilites.base.CastManagerProvider;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;

public class NewVersionActivity
    extends AppCompatActivity
    implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener
{
    
    private ActionBar actionBar;
    private VersionInfo versionInfo;
    private CheckBox autoUpdateCheckBox;
    private CastManagerProvider application;


    public void onClick(View v){

        int id = v.getId();
        

        if (id == AppResources.Ids.new_version_download){

            // The checkbox state is saved before downloading, so it applies to later automatic
            // checks even when a permission prompt follows.
            application.setAutoUpdate(autoUpdateCheckBox.isChecked());

            startUpdateDownload();

        } else if (id == AppResources.Ids.new_version_remind_later){
            finish();
        }
    }

    private void startUpdateDownload(){

        Boolean download = true;

        // Below M the manifest grant applies, so the download starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which does not check the
                // request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                // In this case onRequestPermissionsResult does the download and the finish.
                download = false;
            }
        }

        if (download){
            application.downloadUpdate(versionInfo);
            finish();
        }
    }


    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
        }
        return true;
    }

    
    public void onCreate(Bundle savedInstanceState)
    {
        application = (CastManagerProvider)getApplication();
        int appTheme = application.getThemeId();

        if (appTheme != 0){
            setTheme(appTheme);
        }
        
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The intent needs extras, which onUpdateChecked supplies; getBoolean yields false if this
        // key is absent, so a missing flag counts as an automatic check.
        Boolean manualCheck = bundle.getBoolean("manual_checking");
        versionInfo = (VersionInfo)bundle.getSerializable("version_info");

        setContentView(AppResources.Layouts.dialog_new_version);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(AppResources.Strings.dialog_new_version_title);

        TextView newVersionName = (TextView) findViewById(AppResources.Ids.new_version_name);
        newVersionName.setText(versionInfo.versionName);

        TextView newVersionChanges = (TextView) findViewById(AppResources.Ids.new_version_changes);
        // The download URL is added after a blank line below the change notes.
        newVersionChanges.setText(versionInfo.changes+"\n\n"+versionInfo.downloadUrl);

        Button newVersionDownload = (Button) findViewById(AppResources.Ids.new_version_download);
        newVersionDownload.setOnClickListener(this);

        Button newVersionRemindLater = (Button) findViewById(AppResources.Ids.new_version_remind_later);
        newVersionRemindLater.setOnClickListener(this);

        autoUpdateCheckBox = (CheckBox) findViewById(AppResources.Ids.new_version_auto_update);
        autoUpdateCheckBox.setChecked(application.getAutoUpdate());

        // Auto-start happens only on automatic checks; a manual check always waits for the user's
        // button.
        if (!manualCheck && application.getAutoUpdate()){

            Toast.makeText(this,
                    getResources().getString(AppResources.Strings.start_auto_update), Toast.LENGTH_LONG).show();

            startUpdateDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {

        // Example: a denial gives grantResults {PERMISSION_DENIED}, and an interrupted request
        // gives an empty array that fails the length check; both show the toast, and the download
        // still runs through the browser path.
        if (grantResults.length != 1 ||
                grantResults[0] != PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this, getResources()
                    .getString(AppResources.Strings.start_simple_update_download), Toast.LENGTH_LONG).show();
        }

        application.downloadUpdate(versionInfo);
        finish();
    }
}
