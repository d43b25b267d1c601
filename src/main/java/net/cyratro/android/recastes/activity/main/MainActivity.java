/*
 * Runs a tabbed web browser whose tabs are PageView instances held in the pages list, and sends
 * the video that pages find to external players, to a Cast session, to the system download manager
 * or to the clipboard. onCreate builds the toolbar, drawer, progress bar and URL field, then
 * restoreSession rebuilds tabs from the state file that onPause writes. switchPage makes one tab
 * current by attaching it to the container and refreshing the toolbar from its state, and the
 * PageViewListener callbacks keep that toolbar in step while pages load. Picking a video result
 * leads through onResultSelected, the season and episode choosers (onItemChosen reads
 * pendingItems) and the quality chooser to onQualitySelectedToPlay or onQualitySelectedToDownload,
 * with progressDialog, castTask and videoInfo shared along the way.
 */
package net.cyratro.android.recastes.activity.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.recastes.R;
import net.cyratro.android.recastes.activity.bookmarks.BookmarksActivity;
import net.cyratro.android.recastes.activity.history.HistoryActivity;
import net.cyratro.android.recastes.app.Application;
import net.cyratro.android.recastes.app.PageState;
import net.cyratro.android.recastes.database.BrowserDatabase;
import net.cyratro.android.recastes.dialogs.frames.FramesListAdapter;
import net.cyratro.android.recastes.dialogs.frames.FramesListDialog;
import net.cyratro.android.recastes.dialogs.frames.FramesListDialogListener;
import net.cyratro.android.recastes.dialogs.chooser.CommonChooserDialog;
import net.cyratro.android.recastes.dialogs.chooser.CommonChooserDialogListener;
import net.cyratro.android.recastes.dialogs.chooser.ChooserItem;
import net.cyratro.android.recastes.qualitychooser.QualityChooserDialog;
import net.cyratro.android.recastes.qualitychooser.QualityChooserDialogListener;
import net.cyratro.android.recastes.tabslist.TabsListDialog;
import net.cyratro.android.recastes.tabslist.TabsListListener;
import net.cyratro.android.recastes.model.NamedUrl;
import net.cyratro.android.recastes.options.OptionsActivity;
import net.cyratro.android.recastes.options.OptionsFragment;
import net.cyratro.android.recastes.pageview.PageLoadListener;
import net.cyratro.android.recastes.pageview.PageView;
import net.cyratro.android.recastes.pageview.ChannelGroupsListener;
import net.cyratro.android.recastes.pageview.PageViewListener;
import net.cyratro.android.recastes.pageview.PageScanListener;
import net.cyratro.android.recastes.pageview.LoadCallback;
import net.cyratro.android.recastes.pageview.VideoChromeClient;
import net.cyratro.android.recastes.view.CustomSwipeRefreshLayout;
import net.cyratro.android.videoapputilites.util.ErrorReporter;
import net.cyratro.android.videoapputilites.util.FileNames;
import net.cyratro.android.videoapputilites.util.IntentFactory;
import net.cyratro.android.videoapputilites.util.UrlUtils;
import net.cyratro.android.videoapputilites.util.VideoFormats;
import net.cyratro.android.videoapputilites.media.VideoGroup;
import net.cyratro.android.videoapputilites.media.VideoSource;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.loader.ChannelListTask;
import net.cyratro.android.videoapputilites.chromecast.BaseCastActivity;
import net.cyratro.android.videoapputilites.chromecast.CastUtils;
import net.cyratro.android.videoapputilites.chromecast.task.CastTask;
import net.cyratro.android.videoapputilites.chromecast.task.CastTaskListener;
import net.cyratro.android.videoapputilites.base.activity.AboutActivity;

import static net.cyratro.android.videoapputilites.media.source.MediaKind.*;

/**
 * Main Browser Screen
 */
public class MainActivity extends BaseCastActivity
        implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
        TextView.OnEditorActionListener,
        MiniController.OnMiniControllerChangedListener,
        CommonChooserDialogListener, FramesListDialogListener, QualityChooserDialogListener, TabsListListener,
        PageViewListener, CastTaskListener {

    /**
     * Request codes for the history and bookmarks screens. onActivityResult handles both the same
     * way: result code 1 carries one URL in EXTRA_URL, and result code 2 carries an array of URLs
     * in EXTRA_URLS.
     */
    private static final int ACTIVITY_HISTORY_REQUEST_CODE = 0;
    private static final int ACTIVITY_BOOKMARKS_REQUEST_CODE = 1;

    /**
     * Name of the private file in the app's files directory that onPause writes a marshalled
     * Bundle into and readSavedState reads back on the next start.
     */
    private final String STATE_FILE_NAME = "app-state.inf";

    /**
     * Request types given to CommonChooserDialog as arg_request_type and handed back to
     * onItemChosen, which uses them to decide whether pendingItems holds VideoGroup or VideoSource
     * items. They travel on a different channel from the activity request codes, so sharing the
     * value 0 with the history code does not clash.
     */
    private static final int REQUEST_KEY_VIDEO_GROUP = 0;
    private static final int REQUEST_KEY_VIDEO_SOURCE = 1;

    /**
     * Matched in onRequestPermissionsResult to resume a download that waited for storage
     * permission.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Read by updateToolbarButtons to swap the navigation and refresh buttons for the go button.
     * As a static field it is shared by every instance of this activity, not held per screen.
     */
    static boolean editingUrl;
    private FrameLayout webViewContainer;
    /**
     * Tab order as shown in the tabs list. Positions in this list are what showPage, closePage,
     * closeTab and the saved active_page_index refer to.
     */
    private ArrayList<PageView> pages;
    private Handler handler;
    private BrowserDatabase dataStore;
    private Application app;
    /**
     * The tab that is attached to webViewContainer and receives UI events. It is assigned only in
     * switchPage, and many handlers dereference it without a null check, relying on restoreSession
     * having shown a tab.
     */
    PageView currentPage;

    private View sourcesBadgeView;

    /**
     * Stays null until onCreateOptionsMenu inflates the badge, so updateTabsCount skips the text
     * update before the menu exists.
     */
    TextView tabsCountView;
    private TextView sourcesCountView;

    private MenuItem tabsItem;
    private MenuItem sourcesItem;
    private MenuItem closeTabItem;

    private Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    CustomSwipeRefreshLayout swipeRefreshLayout;

    private ProgressBar progressBar;
    AutoCompleteTextView urlField;
    private ImageButton goButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton backButton;
    private ImageButton forwardButton;

    private LayoutInflater layoutInflater;
    private Animation scaleAnimation;

    ProgressDialog progressDialog;

    private CastTask castTask;

    /**
     * Streams for the episode last loaded by openVideoSource. onQualitySelectedToPlay looks the
     * chosen stream up in this collection, so it has to belong to the same load that filled the
     * quality dialog.
     */
    StreamCollection videoInfo;

    /**
     * Video result, season and episode picked most recently. pendingMedia and selectedEpisode also
     * feed the image fallback when a stream is sent to Cast.
     */
    private VideoResult pendingMedia = null;
    private VideoGroup selectedSeason = null;
    private VideoSource selectedEpisode = null;
    ViewGroup fullScreenContainer;
    View loadingVideoView;
    /**
     * The list last offered in a chooser dialog, either seasons or episodes. onItemChosen indexes
     * into it with the position the dialog reports, so it must match the order of the items that
     * were shown.
     */
    Object pendingItems;
    View mainContent;

    /**
     * Stream kept while a storage permission request is open. onRequestPermissionsResult downloads
     * it when access is granted and clears it either way.
     */
    private StreamInfo pendingDownloadSource;
    /**
     * The drawer layout's original descendant focusability, captured in onCreate before the drawer
     * listener is installed.
     */
    int descendantFocusability;
    /**
     * Target of the context menu that is open. populateContextMenu sets it and
     * onContextItemSelected reads it and then clears it.
     */
    private WebView.HitTestResult hitTestResult;
    private int lastSourcesCount = 0;
    /**
     * Unread feedback count taken from Apptentive on the first resume.
     */
    int unreadCount = 0;
    /**
     * Makes the feedback check and listener registration in onResume run once per activity
     * instance, so the listener is not added again on later resumes.
     */
    private boolean initialized = false;
    /**
     * Starts true and is cleared in onResume. It is set again first thing in onPause. The
     * dialog-showing methods skip their fragment transaction while it is true.
     */
    boolean paused = true;
    private UnreadMessagesListener unreadMessagesListener;
    /**
     * User agent already applied to every tab. applyUserAgent compares it with the app setting and
     * touches the pages only when the two differ, and createPage gives it to each new tab.
     */
    private OptionsFragment.UserAgent userAgent = OptionsFragment.UserAgent.DESKTOP;
    /**
     * Frames dialog that was opened automatically and is still showing. While it is set,
     * onVideoItemsAdded appends to it instead of opening a second one, and onFramesDialogDismissed
     * clears it.
     */
    private FramesListDialog framesDialog;

    /**
     * Wires up views in a fixed order. restoreSession has to come after urlField, webViewContainer
     * and layoutInflater exist, because it inflates pages, switches to one and may load a URL into
     * it. The href handler is created last, and it is only needed once a context menu is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity__main);

        this.app = (Application) this.getApplication();

        //Initialize Toolbar
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Shows the toolbar's overflow menu right away.
        toolbar.showOverflowMenu();
        toolbar.setTitle(R.string.app_name);

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null)
        {
            // Shows the navigation icon, whose click listener (set below) opens the drawer.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Initialize NavigationDrawer
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) this.findViewById(R.id.navigaiton_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextView versionView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.version);
        if(versionView != null){
            versionView.setText(this.app.getVersionName());
        }

        if(toolbar != null){
            toolbar.setNavigationOnClickListener(new DrawerOpenClickListener(this));
        }

        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close);
        // Saved before the drawer listener is attached, so it holds the layout's own setting and
        // not one changed while the drawer is open.
        this.descendantFocusability = drawerLayout.getDescendantFocusability();

        this.drawerLayout.setDrawerListener(new NavigationDrawerListener(this, navigationView));

        // Draws the toggle indicator to match whether the drawer starts open or closed.
        this.drawerToggle.syncState();

        // swipeRefreshLayout
        this.swipeRefreshLayout = (CustomSwipeRefreshLayout) this.findViewById(R.id.web_view_pull_to_refresh);
        this.swipeRefreshLayout.setOnRefreshListener(new PageRefreshListener(this));

        // The swipe layout asks this callback whether its content can still scroll up, which
        // decides when a downward pull becomes a refresh.
        this.swipeRefreshLayout.setCanChildScrollUpCallback(new PageScrollUpCallback(this));

        this.layoutInflater = this.getLayoutInflater();
        this.webViewContainer = (FrameLayout) this.findViewById(R.id.web_view_ct);

        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar_hor);
        // 100 matches the page progress percentage. onProgress hides the bar at exactly 100, and
        // updateToolbarButtons treats anything below 100 as still loading.
        this.progressBar.setMax(100);
        this.progressBar.setVisibility(View.GONE);

        // Builds the progress drawable from two layers. Layer 0 is a white background clipped at
        // full level. Layer 1 is a single colour whose clip level the bar sets from the progress,
        // for example progress 40 of 100 gives level 4000 of 10000, which draws the left 40
        // percent.
        GradientDrawable.Orientation grad = GradientDrawable.Orientation.TOP_BOTTOM;
        GradientDrawable progressGradient = new GradientDrawable(grad, new int[]{Color.WHITE,Color.WHITE});
        progressGradient.setShape(GradientDrawable.RECTANGLE);
        progressGradient.setCornerRadius(0f);
        ClipDrawable progressClip = new ClipDrawable(progressGradient, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // ClipDrawable levels run from 0 to 10000, so 10000 leaves the white background unclipped.
        progressClip.setLevel(10000);
        GradientDrawable drawableColorBar = new GradientDrawable(grad, new int[]{-13388315,-13388315});
        drawableColorBar.setShape(GradientDrawable.RECTANGLE);
        drawableColorBar.setCornerRadius(0f);
        ClipDrawable clipColor = new ClipDrawable(drawableColorBar, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] drawArray = {progressClip, clipColor};
        LayerDrawable layerDrawable = new LayerDrawable(drawArray);
        // The background and progress ids let ProgressBar find which layer to clip as the progress
        // changes.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        // The replacement drawable starts with empty bounds, so the old drawable's bounds are
        // copied over to keep it visible without waiting for a new layout pass.
        Rect bounds = this.progressBar.getProgressDrawable().getBounds();
        this.progressBar.setProgressDrawable(layerDrawable);
        this.progressBar.getProgressDrawable().setBounds(bounds);

        // Stepping to 0 and then to 100 makes the bar take on a changed value, so the new drawable
        // gets its level, since a repeat of the current value can be ignored. Ending at 100 also
        // makes updateToolbarButtons treat the bar as not loading.
        this.progressBar.setProgress(0);
        this.progressBar.setProgress(100);
        this.progressBar.invalidate();

        // init dataStore and url field
        this.dataStore = BrowserDatabase.getInstance();

        // The URL field drives loading in three ways: the IME action through onEditorAction, the
        // go button, and a suggestion chosen from the dropdown.
        this.urlField = (AutoCompleteTextView) this.findViewById(R.id.url_field);
        this.urlField.setOnEditorActionListener(this); // url field action listener

        // Selecting all text on focus lets typing replace the shown URL in one go.
        this.urlField.setSelectAllOnFocus(true);
        this.urlField.setOnFocusChangeListener(new UrlFieldFocusListener(this));

        // The suggestion adapter reads from the browser database and also handles clicks on the
        // suggestions it lists.
        UrlSuggestionAdapter dropdownAdapter = new UrlSuggestionAdapter(this, this, dataStore);
        this.urlField.setAdapter(dropdownAdapter);
        this.urlField.setOnItemClickListener(dropdownAdapter);

        // init go button
        this.goButton = (ImageButton) this.findViewById(R.id.go_btn);
        this.goButton.setOnClickListener(this);

        // init refresh button
        this.refreshButton = (ImageButton) this.findViewById(R.id.refresh_btn);
        this.refreshButton.setOnClickListener(this);

        // init stop button
        this.stopButton = (ImageButton) this.findViewById(R.id.stop_btn);
        this.stopButton.setOnClickListener(this);

        // init backward button
        this.backButton = (ImageButton) this.findViewById(R.id.backward_btn);
        this.backButton.setOnClickListener(this);

        // init forward button
        this.forwardButton = (ImageButton) this.findViewById(R.id.forward_btn);
        this.forwardButton.setOnClickListener(this);

        this.scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);

        this.mainContent = this.findViewById(R.id.main_content);
        this.fullScreenContainer = (ViewGroup) this.findViewById(R.id.full_screen_ct);
        // Inflated with no parent so getLoadingView can hand the same view to pages whenever video
        // loading needs a placeholder.
        this.loadingVideoView = this.getLayoutInflater().inflate(R.layout.view__loading_video_screen, null, false);

        // create the first page
        this.restoreSession();
        // Cast setup comes after the first page exists.
        this.setUpCast();

        // Receives the href messages that onContextItemSelected asks the current page to send for
        // link targets.
        this.handler = new FocusNodeHrefHandler(this);
    }

    /**
     * Passes the change to the drawer toggle so its indicator matches the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * A shared or viewed URL that reaches the running activity opens in a new tab. Intents with
     * any other action give null and change nothing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String url = extractUrl(intent);
        if (url != null)
            this.openInNewTab(url);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Applies any changed user agent before pages resume, so reloaded content uses it. It then
     * resumes each page and its timers (the mirror of pauseAllPages in onPause), enables cookies,
     * sets one fixed cookie for a single host, and clears paused so dialogs can appear again. On
     * the first resume it also checks Apptentive for unread replies.
     */
    @Override
    public void onResume() {
        this.applyUserAgent();

        MiniController miniController = this.createMiniController();
        if (miniController != null) {
            miniController.getVisibility();
        }

        super.onResume();

        for (PageView page : this.pages) {
            page.onResume();
            page.resumeTimers();
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("seasonvar.ru", "html5default=1; Expires=Wed, 31 Dec 2025 23:59:59 GMT");
        // Before Lollipop, cookies reach storage through CookieSyncManager, which is started here
        // and stopped in onPause. From Lollipop on, CookieManager persists cookies by itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }

        this.paused = false;

        // Runs once per activity instance. A pending unread count shows the first-time prompt, and
        // the listener handles counts that arrive later.
        if(!this.initialized) {
            this.initialized = true;
            int unreadMessages = Apptentive.getUnreadMessageCount();
            if (unreadMessages > 0) {
                this.unreadCount = unreadMessages;
                this.showFeedbackPrompt(true);
            }

            this.unreadMessagesListener = new UnreadFeedbackListener(this);

            Apptentive.addUnreadMessagesListener(this.unreadMessagesListener);
        }
    }

    /**
     * Destroys every tab's WebView before the activity goes away. On Lollipop and later it also
     * drops session cookies, passing a null callback because the result is not needed.
     */
    @Override
    public void onDestroy() {
        for (PageView pageView : this.pages) {
            pageView.destroy();
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Set first so that any dialog request arriving during the rest of the pause is skipped.
        this.paused = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }

        // should save state
        if (this.app.getRestorePagesOnStart()) {

            // Save previously opened pages.
            PageState pageState = new PageState(new Bundle());
            // One state Bundle per tab in list order, plus the current tab's position. For
            // example, three tabs with the second one shown save an array of three bundles and
            // active_page_index 1.
            Bundle[] pagesBundles = new Bundle[this.pages.size()];

            for (int index = 0; index < this.pages.size(); index++) {
                PageView pageView = this.pages.get(index);
                pagesBundles[index] = pageView.getState();
            }

            if (pageState.bundle != null) {
                pageState.bundle.putParcelableArray("pages", pagesBundles);
            }

            // Save active page index.
            int pageIndex = this.pages.indexOf(this.currentPage);
            if (pageState.bundle != null) {
                pageState.bundle.putInt("active_page_index", pageIndex);
            }

            // Marshalls the Bundle through a Parcel and overwrites the private file. The finally
            // block closes the stream and recycles the parcel even when the write fails, and any
            // error is only printed so the pause still completes.
            try {
                FileOutputStream outputStream = this.openFileOutput(STATE_FILE_NAME, Context.MODE_PRIVATE);
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeBundle(pageState.bundle);
                    outputStream.write(parcel.marshall());
                    outputStream.flush();
                } finally {
                    outputStream.close();
                    parcel.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pages are paused after their state has been read, and before the superclass pause.
        this.pauseAllPages();
        super.onPause();
    }

    /**
     * History and bookmarks return results the same way. Result code 1 loads one URL into the
     * current tab through setUrlText, and result code 2 opens each returned URL in its own new
     * tab, in order. Every other result code, including the platform's cancelled (0) and OK (-1)
     * values, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_HISTORY_REQUEST_CODE:
                if (resultCode == 1) {
                    String url = data.getStringExtra("EXTRA_URL");
                    if (url != null) {
                        this.setUrlText(url);
                    }
                } else if (resultCode == 2) {
                    String[] pages = data.getStringArrayExtra("EXTRA_URLS");
                    for (String page : pages) {
                        this.openInNewTab(page);
                    }

                }
                break;
            case ACTIVITY_BOOKMARKS_REQUEST_CODE:
                if (resultCode == 1) {
                    String url = data.getStringExtra("EXTRA_URL");
                    if (url != null) {
                        this.setUrlText(url);
                    }
                } else if (resultCode == 2) {
                    String[] pages = data.getStringArrayExtra("EXTRA_URLS");
                    for (String page : pages) {
                        this.openInNewTab(page);
                    }
                }
                break;
        }
    }

    /**
     * Back is handled in priority order: close an open drawer, leave full screen video, go back in
     * the tab's history, close the tab when more than one exists, and otherwise fall through to
     * the default behaviour that leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if (this.currentPage.isInFullScreen() || this.currentPage.canGoBack()) {
            if (this.currentPage.isInFullScreen()) {
                VideoChromeClient chromeClient = this.currentPage.chromeClient;
                // The custom view is hidden only when the chrome client's own full-screen flag
                // agrees with the page.
                if (chromeClient.fullScreen) {
                    chromeClient.onHideCustomView();
                }
            } else {
                this.currentPage.goBack();
                this.updateNavigationButtons();
            }
        } else if (this.pages.size() > 1) {
            this.closeCurrentPage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Disabled buttons are also faded to 20 percent alpha, so the missing history direction looks
     * greyed out and not hidden.
     */
    private void updateNavigationButtons() {
        Boolean backward = this.currentPage.canGoBack();
        Boolean forward = this.currentPage.canGoForward();

        this.backButton.setEnabled(backward);
        this.backButton.setAlpha(backward ? 1.0f : 0.2f);

        this.forwardButton.setEnabled(forward);
        this.forwardButton.setAlpha(forward ? 1.0f : 0.2f);
    }

    /**
     * Skips the update while the user is typing in the field, so a page event does not overwrite
     * their text. The dropdown is dismissed so that text set from code does not pop up
     * suggestions.
     */
    private void updateUrlField(final String url) {
        if (!this.urlField.isFocused()) {
            this.urlField.dismissDropDown();
            this.urlField.setText(url);
        }
    }

    /**
     * Picks which toolbar buttons to show. While editing, back and forward are hidden and only go
     * is shown. Otherwise stop is shown while progress is below 100, for example 40, and refresh
     * is shown once it reaches 100.
     */
    final void updateToolbarButtons() {
        final boolean isEditingUrl = MainActivity.editingUrl;
        final boolean isLoading = (this.progressBar.getProgress() < 100);

        this.forwardButton.setVisibility(isEditingUrl ? View.GONE : View.VISIBLE);
        this.backButton.setVisibility(isEditingUrl ? View.GONE : View.VISIBLE);

        if (isEditingUrl) {
            this.refreshButton.setVisibility(View.GONE);
            this.stopButton.setVisibility(View.GONE);
            this.goButton.setVisibility(View.VISIBLE);
        } else {
            this.goButton.setVisibility(View.GONE);
            if (isLoading) {
                this.refreshButton.setVisibility(View.GONE);
                this.stopButton.setVisibility(View.VISIBLE);
            } else {
                this.stopButton.setVisibility(View.GONE);
                this.refreshButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The badge text is posted to the UI thread. The close-tab menu item is shown only with two or
     * more tabs, which matches closePage refusing to close the last one.
     */
    private void updateTabsCount() {
        final int count = this.pages.size();

        if (this.tabsCountView != null) {
            this.runOnUiThread(new TabsCountUpdater(this, count));
        }

        if (this.closeTabItem != null) {
            this.closeTabItem.setVisible(this.pages.size() > 1);
        }
    }

    /**
     * Shows the frame count of the current page, so the sources badge changes with every tab
     * switch.
     */
    private void updateSourcesCount() {
        this.showSourcesCount(this.currentPage.getFramesCount());
    }

    /**
     * Returns before the menu has been inflated. The sources item is hidden whenever the count is
     * 0.
     */
    private void showSourcesCount(final int count) {
        if (this.sourcesCountView == null) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.sourcesItem.setVisible(count > 0);
                MainActivity.this.sourcesCountView.setText(String.valueOf(count));

                // The badge animates only when the count grows, for example 2 to 3, and not when
                // it falls or stays the same. lastSourcesCount keeps the previous value for that
                // comparison.
                if (count > lastSourcesCount) {
                    sourcesBadgeView.startAnimation(MainActivity.this.scaleAnimation);
                }

                lastSourcesCount = count;
            }
        });
    }

    /**
     * Falls back to the app name when no tab is current yet.
     */
    private void updateTitle() {
        String title = this.currentPage != null ? this.currentPage.getTitle() : getResources().getString(R.string.app_name);

        this.setTitleText(title);
    }

    private void setTitleText(String title) {
        this.toolbar.setTitle(title);
    }

    /**
     * Rebuilds the tabs at start-up. Saved tabs are restored first without being shown, and the
     * saved active position is picked up. A URL from the launching intent then opens in an extra
     * tab that becomes the one shown. If there are no tabs and no intent URL, the home page is
     * used. For example, two saved tabs with position 1 and a shared URL end with three tabs and
     * position 2 shown.
     */
    private void restoreSession() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }

        // Create list of pages first.
        this.pages = new ArrayList<>();
        int index = 0;

        // Restore saved state and pages if there are any.
        if (this.app.getRestorePagesOnStart()) {
            PageState pageState = this.readSavedState();
            Bundle[] pagesBundles;

            if (pageState != null && (pagesBundles = pageState.getPages()) != null) {
                // Restore pages.
                for (Bundle pageBundle : pagesBundles) {
                    // createPage(false) only appends the tab, so currentPage stays unset until
                    // showPage runs at the end.
                    this.createPage(false).restoreState(pageBundle);
                }

                // Restore active page index.
                index = pageState.bundle != null ? pageState.bundle.getInt("active_page_index", 0) : 0;
            }
        }

        // Apptentive engagement events record whether the start came from a shared link, the home
        // page, or both paths.
        String url = extractUrl(this.getIntent());
        if(url != null) {
            Apptentive.engage(this, "open_page_from_share");
        }

        if (this.pages.size() == 0 && url == null) {
            url = this.app.getHomePage();
            Apptentive.engage(this, "open_home_page");
        }

        // switchPage makes the new tab current before setUrlText, so the URL loads into that tab
        // and index points at it.
        if (url != null) {
            this.switchPage(this.createPage(false));
            index = this.pages.indexOf(this.currentPage);
            this.setUrlText(url);
        }

        // An index outside the list, for example a saved position past the restored tabs, is
        // logged by showPage and ignored.
        this.showPage(index);

        // Focus not on URL field
        this.urlField.clearFocus();
        // The field loses focus so that the updateUrlField calls from page events can write the
        // loaded URL into it.
        this.currentPage.requestFocus();

        this.updateNavigationButtons();
        this.applyUserAgent();
        Apptentive.engage(this, "opened");
    }

    /**
     * Returns null when no state file exists, or when reading or unmarshalling fails after the
     * error is printed. The whole file is read into a buffer sized by its length. Rewinding with
     * setDataPosition(0) is needed because unmarshall leaves the read position at the end of the
     * data.
     */
    private PageState readSavedState() {
        final String parentPath = this.getFilesDir().getPath();
        File file = new File(parentPath + "/" + STATE_FILE_NAME);

        if (!file.exists()) {
            return null;
        }
        PageState pageState = null;

        try {

            FileInputStream inputStream = this.openFileInput(STATE_FILE_NAME);
            byte[] buffer = new byte[(int) file.length()];
            inputStream.read(buffer);
            inputStream.close();

            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(buffer, 0, buffer.length);
            parcel.setDataPosition(0);

            Bundle bundle = parcel.readBundle();
            pageState = new PageState(bundle);

            parcel.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageState;
    }

    /**
     * Returns false and changes nothing when only one tab exists or the index is outside 0 to
     * size-1. Otherwise the tab is removed, destroyed and the tab count refreshed before another
     * tab is shown.
     */
    private boolean closePage(int whichIndex) {
        int count = this.pages.size();
        // never close last page
        if (count <= 1 || (whichIndex < 0 || whichIndex > (count - 1))) {
            return false;
        }

        int currentIndex = this.pages.indexOf(this.currentPage);
        // The tab that takes over after closing the shown one: closing the last tab selects its
        // left neighbour, any other position selects the tab that slides into the same index. With
        // 3 tabs, closing index 2 shows index 1, and closing index 0 shows the old index 1, now at
        // 0.
        int nextIndex = whichIndex + 1 == count ? whichIndex - 1 : whichIndex;

        PageView pageToClose = this.pages.get(whichIndex);
        // Only the shown tab is attached to the container, so a background tab needs no view
        // removal.
        if (this.currentPage == pageToClose) {
            this.webViewContainer.removeView(pageToClose);
        }
        this.pages.remove(pageToClose);
        // Destroyed after leaving the list, so no other code reaches it through pages afterwards.
        pageToClose.destroy();

        this.updateTabsCount();
        // Closing a background tab keeps the shown one. nextIndex is worked out against the size
        // before removal, and it still lands inside the shrunken list, because a last-position
        // close steps back by one.
        this.showPage(this.currentPage == pageToClose ? nextIndex : this.pages.indexOf(this.currentPage));

        // True tells callers such as closeTab that the tab really went away.
        return true;
    }

    /**
     * A single remaining tab is left open, because closePage refuses it.
     */
    private void closeCurrentPage() {
        this.closePage(this.pages.indexOf(this.currentPage));
    }

    /**
     * Writes the text into the field and loads it through loadUrlFromField, which normalises it.
     * An empty or null URL loads nothing and only refreshes the back and forward buttons, which
     * keeps a new blank tab blank.
     */
    public final void setUrlText(String url) {
        this.urlField.setText(url);
        if (!TextUtils.isEmpty(url)) {
            this.loadUrlFromField();
        } else {
            this.updateNavigationButtons();
        }
    }

    /**
     * createPage(true) makes the new tab current first, so setUrlText loads into it and not into
     * the tab that was shown before.
     */
    final void openInNewTab(String url) {
        this.createPage(true);
        this.setUrlText(url);
    }

    /**
     * Opens a blank tab and puts focus and the soft keyboard on the URL field so the user can type
     * straight away.
     */
    private void newTab() {
        this.openInNewTab("");
        this.urlField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }

    /**
     * Does nothing when no tab is current.
     */
    private void reloadPage() {
        if (this.currentPage != null) {
            this.currentPage.reload();
        }
    }

    /**
     * A bad index is reported to Crashlytics as a non-fatal exception and the shown tab stays as
     * it was, without throwing.
     */
    private void showPage(final int index) {
        if (index < 0 || index >= this.pages.size()) {
            final Exception exception = new Exception("Index out of bounds. Size=" + this.pages.size() + " Index=" + index);
            Crashlytics.getInstance().core.logException(exception);
            return;
        }

        PageView page = this.pages.get(index);
        if (page != null) {
            this.switchPage(page);
        }
    }

    /**
     * Switching to the tab already shown returns early. The order matters: the old tab stops
     * sending UI events before it is detached, and the new one gets this listener and events
     * before it is attached. The field is cleared of focus before updateUrlField so the new URL
     * gets written. Calling onProgress with the tab's own progress hides the bar if it is already
     * at 100.
     */
    private void switchPage(PageView page) {
        if (this.currentPage == page) {
            return;
        }

        if (this.currentPage != null) {
            this.currentPage.setWebClientUIEventsEnabled(false);
            this.webViewContainer.removeView(this.currentPage);
        }
        this.currentPage = page;
        this.currentPage.setPageViewListener(this);
        this.currentPage.setWebClientUIEventsEnabled(true);

        this.webViewContainer.addView(this.currentPage);
        this.currentPage.requestFocus();
        this.urlField.clearFocus();

        this.updateUrlField(this.currentPage.getUrl());
        this.onProgress(this.currentPage.getProgress());
        this.updateNavigationButtons();
        this.updateSourcesCount();
        this.updateTitle();
    }

    /**
     * Inflates with the container as layout parent only for layout params, without attaching it,
     * since switchPage attaches tabs. New tabs go to the end of the list and get the current user
     * agent.
     */
    private PageView createPage(boolean switchToIt) {
        PageView pageView = (PageView) this.layoutInflater.inflate(R.layout.view__page_view, this.webViewContainer, false);
        pageView.setUserAgent(this.userAgent);
        this.pages.add(pageView);

        this.updateTabsCount();

        if (switchToIt) {
            this.switchPage(pageView);
        }

        return pageView;
    }

    /**
     * Answers a page's request for a new window with a bare WebView driven by NewWindowClient.
     * Sending the message hands that WebView back to the page. The WebView is not added to pages,
     * so it never appears as a tab.
     */
    @Override
    public final boolean onCreateWindow(Message message) {
        WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
        WebView page = new WebView(MainActivity.this);

        page.setWebViewClient(new NewWindowClient(this));
        transport.setWebView(page);
        message.sendToTarget();
        return true;
    }

    /**
     * Pushes the app's user agent setting to every tab when it differs from the last one applied.
     * It runs in onResume, so a change made in the settings screen takes effect on return.
     */
    private void applyUserAgent() {
        OptionsFragment.UserAgent userAgent = this.app.getUserAgent();
        if (userAgent != this.userAgent) {
            this.userAgent = userAgent;

            for (PageView page : this.pages) {
                page.setUserAgent(userAgent);
            }
        }
    }

    /**
     * Pauses every tab's WebView and its timers, the mirror of the loop in onResume.
     */
    private void pauseAllPages() {
        for (PageView page : this.pages) {
            page.onPause();
            page.pauseTimers();
        }
    }

    /**
     * After any toolbar button, including go, the back and forward buttons are re-evaluated
     * against the current tab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_btn:
                this.loadUrlFromField();
                break;
            case R.id.stop_btn:
                this.currentPage.stopLoading();
                break;
            case R.id.refresh_btn:
                this.reloadPage();
                break;
            case R.id.forward_btn:
                this.currentPage.goForward();
                break;
            case R.id.backward_btn:
                this.currentPage.goBack();
                break;
        }

        this.updateNavigationButtons();
    }

    /**
     * Replaces the tabs and sources items with badge views and keeps their count text views. The
     * anonymous ViewTooltip subclasses open the tabs list and the frames list on click. The counts
     * are refreshed now because the badge views did not exist when the earlier updates ran.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_activity, menu);
        this.closeTabItem = menu.findItem(R.id.menu_close_tab);

        this.tabsItem = menu.findItem(R.id.menu_tabs);
        MenuItemCompat.setActionView(this.tabsItem, R.layout.badge__pages_count);
        View tabsBadgeView = MenuItemCompat.getActionView(this.tabsItem);
        this.tabsCountView = (TextView) tabsBadgeView.findViewById(R.id.tabs_count);

        new ViewTooltip(tabsBadgeView, this.tabsItem.getTitle().toString()) {
            @Override
            public final void onClick(View viewWhichTouched) {
                MainActivity.this.showTabsList();
            }
        };

        this.updateTabsCount();

        this.sourcesItem = menu.findItem(R.id.menu_sources);
        MenuItemCompat.setActionView(this.sourcesItem, R.layout.badge__sources_count);
        this.sourcesBadgeView = MenuItemCompat.getActionView(this.sourcesItem);
        this.sourcesCountView = (TextView) this.sourcesBadgeView.findViewById(R.id.sources_count);

        new ViewTooltip(this.sourcesBadgeView, this.sourcesItem.getTitle().toString()) {
            @Override
            public final void onClick(View viewWhichTouched) {
                MainActivity.this.showFramesList();
            }
        };

        this.updateSourcesCount();

        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * The drawer is closed before any action runs. Ids not listed here return false, leaving the
     * item unhandled.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);

        switch (item.getItemId())
        {
            case R.id.menu_show_history:
                this.openHistory();
                return true;
            case R.id.menu_show_bookmarks:
                this.openBookmarks();
                return true;
            case R.id.menu_exit:
                this.finish();
                return true;
            case R.id.menu_action_feedback:
                this.sendFeedback();
                return true;
            case R.id.menu_about:
                {
                    Apptentive.engage(this, "show_about");
                    Intent intent = new Intent();
                    intent.setClass(this, AboutActivity.class);
                    intent.putExtra("about_description", this.getString(R.string.about_description));
                    intent.putExtra("about_title", this.getString(R.string.app_name));
                    // The about screen is told not to offer its version check.
                    intent.putExtra("about_show_check_version", false);
                    this.startActivity(intent);
                }
                return true;
            case R.id.menu_settings:
                {
                    Apptentive.engage(this, "show_settings");
                    Intent intent = new Intent();
                    intent.setClass(this, OptionsActivity.class);
                    this.startActivity(intent);
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // hitTestResult is set in populateContextMenu and cleared at the end of this method, so this
        // relies on the menu item coming from the context menu just built.
        int type = this.hitTestResult.getType();
        // For a SRC_ANCHOR target the link URL is fetched asynchronously. The message carries the
        // menu item id as arg1 and the WebView in a map, and the page fills in the href before the
        // handler acts on it. Every other type uses the hit test's extra string directly.
        int id = menuItem.getItemId();
        boolean handled = false;
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            WebView view = this.currentPage;

            HashMap<String, WebView> hm = new HashMap<>();
            hm.put("webview", view);
            Message m = this.handler.obtainMessage(102, id, 0, hm);
            view.requestFocusNodeHref(m);
            handled = true;
        } else {
            String text = this.hitTestResult.getExtra();
            switch (id) {
                case R.id.menu_open_link:
                    this.setUrlText(text);
                    handled = true;
                    break;
                case R.id.menu_open_link_in_new_tab:
                    this.openInNewTab(text);
                    handled = true;
                    break;
                case R.id.menu_open_image:
                    this.setUrlText(text);
                    handled = true;
                    break;
                case R.id.menu_open_image_in_new_tab:
                    this.openInNewTab(text);
                    handled = true;
                    break;
            }
        }
        this.hitTestResult = null;
        return handled;
    }

    /**
     * The current tab's URL is read first for the bookmark and home page items. Those two items do
     * nothing and fall through to the superclass when the URL is empty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String url = this.currentPage.getUrl();

        switch (item.getItemId()) {
            case R.id.home:
                // The drawer toggle decides how this item is handled.
                return this.drawerToggle.onOptionsItemSelected(item);
            case R.id.menu_add_to_bookmarks:
                if (!TextUtils.isEmpty(url)) {
                    String title = this.currentPage.getTitle();
                    // A missing page title is stored as the URL itself, so a bookmark always has a
                    // label.
                    this.dataStore.upsertRecord("bookmarks", url, TextUtils.isEmpty(title) ? url : title);
                    return true;
                }
                break;
            case R.id.menu_close_tab:
                this.closeCurrentPage();
                return true;
            case R.id.menu_share_url:
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // Shares the text in the URL field, which can differ from the loaded URL while
                    // the user is editing.
                    intent.putExtra(Intent.EXTRA_TEXT, this.urlField.getText().toString());
                    startActivity(intent);
                    return true;
                }
            case R.id.menu_make_home_page:
                if (!TextUtils.isEmpty(url)) {
                    this.app.setHomePage(url);
                    Toast.makeText(this, this.getResources().getString(R.string.home_page_set_msg, url), Toast.LENGTH_SHORT).show();
                    return true;
                }
                break;
            case R.id.menu_refresh:
                this.reloadPage();
                return true;
            case R.id.menu_new_tab:
                this.newTab();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Associate context menu with each page.
     *
     * @param menu       Context menu.
     * @param hitTestRes Hit test results.
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, WebView.HitTestResult hitTestRes) {
        // Decides which items to show from the hit type. ANCHOR and SRC_ANCHOR show only the link
        // items. IMAGE shows only the image items. IMAGE_ANCHOR and SRC_IMAGE_ANCHOR show both,
        // and every other type shows none of them. The header shows the hit's extra text,
        // typically the URL.
        menu.setHeaderTitle(hitTestRes.getExtra());
        // Kept for onContextItemSelected, which runs after the user picks an item.
        this.hitTestResult = hitTestRes;
        this.getMenuInflater().inflate(R.menu.page_context, menu);

        int type = hitTestRes.getType();

        boolean isImage = false;
        boolean canOpen = true;

        switch (type) {
            case WebView.HitTestResult.ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                break;

            case WebView.HitTestResult.IMAGE_TYPE:
                canOpen = false;
                isImage = true;
                break;

            case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                isImage = true;
                break;

            default:
                canOpen = false;
                break;
        }

        MenuItem item;
        item = menu.findItem(R.id.menu_open_image);
        item.setVisible(isImage);
        item = menu.findItem(R.id.menu_open_image_in_new_tab);
        item.setVisible(isImage);

        item = menu.findItem(R.id.menu_open_link);
        item.setVisible(canOpen);
        item = menu.findItem(R.id.menu_open_link_in_new_tab);
        item.setVisible(canOpen);
    }

    /**
     * Loads on the IME Go action or on an Enter key-down, then hides the keyboard. Returning true
     * consumes the event so the field does not also insert a line break. Other actions return
     * false and are left to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                    event.getAction() == KeyEvent.ACTION_DOWN)) {

            this.loadUrlFromField();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            return true;
        }

        return false;
    }

    /**
     * Passes the items, title and request type as fragment arguments so the dialog can return the
     * type to onItemChosen. The tag includes the request type, for example Dialog_1 for episodes.
     * While paused nothing is shown.
     */
    final void showListDialog(ArrayList<ChooserItem> items, String title, int requestCode) {
        Bundle args = new Bundle();
        args.putSerializable("arg_items", items);
        args.putString("arg_title", title);
        args.putInt("arg_request_type", requestCode);

        if (!this.paused) {
            FragmentManager fm = getSupportFragmentManager();
            CommonChooserDialog dialog = new CommonChooserDialog();
            dialog.setArguments(args);
            dialog.show(fm, "Dialog_" + requestCode);
        }
    }

    /**
     * which is a position in the list the dialog showed. It indexes pendingItems directly, because
     * showSeasonsList and showEpisodesList build their items in the same order as that list.
     */
    @Override
    public final void onItemChosen(int requestType, int which) {
        switch (requestType) {
            case REQUEST_KEY_VIDEO_GROUP:
                this.openVideoGroup((VideoGroup) ((ArrayList) this.pendingItems).get(which));
                break;
            case REQUEST_KEY_VIDEO_SOURCE:
                this.openVideoSource((VideoSource) ((ArrayList) this.pendingItems).get(which));
                break;
        }
    }

    /**
     * Tells the user that answers to their feedback are waiting.
     */
    final void showFeedbackPrompt(boolean first) {
        (new AlertDialog.Builder(this))
                .setTitle(R.string.feedback_answer_title)
                .setCancelable(true)
                .setMessage(first ? R.string.feedback_answer_message : R.string.feedback_new_answer_message)
                .setPositiveButton(R.string.feedback_view_messages_button, new DialogInterface.OnClickListener() {
                    // The positive button goes to the same feedback route as the drawer's feedback
                    // item.
                    @Override
                    public void onClick(DialogInterface di, int buttonId) {
                        MainActivity.this.sendFeedback();
                    }
                })
                .setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int buttonId) {
                        di.dismiss();
                    }
                })
                .show();
    }

    /**
     * ACTION_SEND yields the shared text as it stands, and ACTION_VIEW yields the data URI as a
     * string. Any other action, or none, gives null, which callers treat as no URL.
     */
    private static String extractUrl(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case Intent.ACTION_SEND:
                    return intent.getStringExtra(Intent.EXTRA_TEXT);
                case Intent.ACTION_VIEW:
                    return intent.getData().toString();
            }
        }
        return null;
    }

    /**
     * Opens with ACTIVITY_HISTORY_REQUEST_CODE so onActivityResult can handle the URLs it returns.
     */
    private void openHistory() {
        Intent intent = new Intent();
        intent.setClass(this, HistoryActivity.class);
        this.startActivityForResult(intent, ACTIVITY_HISTORY_REQUEST_CODE);

        Apptentive.engage(this.getApplicationContext(), "show_history");
    }

    /**
     * ACTION_SENDTO with a bare mailto URI limits the chooser to email apps. The body is prefilled
     * with the field's URL and the tab title. If no activity can be started, the error is printed
     * and nothing else happens.
     */
    private void sendFeedback() {

        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                "Your message:\n" +
                        "\n------------------\n" +
                        "Additional info (you can correct or remove it):\n" +
                        "URL: " + this.urlField.getText().toString() + "\n" +
                        "Title: " + this.currentPage.getTitle());
        try {
            this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens with ACTIVITY_BOOKMARKS_REQUEST_CODE so onActivityResult can handle the URLs it
     * returns.
     */
    private void openBookmarks() {
        Intent intent = new Intent();
        intent.setClass(this, BookmarksActivity.class);
        this.startActivityForResult(intent, ACTIVITY_BOOKMARKS_REQUEST_CODE);

        Apptentive.engage(this.getApplicationContext(), "show_bookmarks");
    }

    final void loadUrlFromField() {
        String url = this.urlField.getText().toString();

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.contains(" ")) {
                try {
                    url = "http://www.google.ru/search?q=" + URLEncoder.encode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Crashlytics.getInstance().core.logException(e);
                    e.printStackTrace();
                }
            } else if (!url.startsWith("about:")) {
                url = "http://" + url;
            }

            this.updateNavigationButtons();
            this.updateUrlField(url);
        }

        // A tab still loading is stopped and sent to about:blank before the new URL, so the
        // unfinished load does not linger. onPageFinished skips about:blank, so this step adds no
        // history entry.
        if (this.currentPage.getProgress() < 100) {
            this.currentPage.stopLoading();
            this.currentPage.loadUrl("about:blank");
        }

        this.currentPage.loadUrl(url);
        // Moving focus to the page lets later page events update the URL field.
        this.urlField.clearFocus();
        this.currentPage.requestFocus();
    }

    /**
     * Associate progress event with each page.
     *
     * @param progress Current progress.
     */
    @Override
    public final void onProgress(int progress) {
        // Reaching 100 hides the bar and lets updateToolbarButtons swap the stop button for
        // refresh.
        this.progressBar.setProgress(progress);

        if (100 == progress) {
            this.progressBar.setVisibility(View.GONE);
            this.updateToolbarButtons();
        }
    }

    @Override
    public final void onReceivedTitle(String title) {
        this.setTitleText(title);
    }

    /**
     * A new load resets the bar to 0 and shows it, which makes updateToolbarButtons show the stop
     * button.
     */
    @Override
    public final void onPageStarted(String url) {
        this.updateNavigationButtons();
        this.updateUrlField(url);
        this.progressBar.setProgress(0);
        this.progressBar.setVisibility(View.VISIBLE);
        this.updateToolbarButtons();
    }

    @Override
    public final void onPageReady() {
        this.updateNavigationButtons();
    }

    /**
     * Every finished load with a real URL is upserted into visited_pages under the WebView's
     * title. Empty URLs and about:blank, including the blank step from loadUrlFromField, are left
     * out of history.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        // page loaded add to history
        if (!TextUtils.isEmpty(url) && !url.equals("about:blank")) {
            // add to history
            this.dataStore.upsertRecord("visited_pages", url, view.getTitle());
            this.updateUrlField(url);
        }
    }

    /**
     * Updates from tabs in the background are ignored. A null collector shows 0, which hides the
     * sources item.
     */
    @Override
    public final void onVideoInfoUpdated(PageView sender, ResultCollector videoInfo) {
        if (sender != this.currentPage) {
            return;
        }

        this.showSourcesCount(videoInfo != null ? videoInfo.results.size() : 0);
    }

    /**
     * Runs only for the current tab and only when auto-show is enabled. The work is posted to the
     * UI thread and skipped while paused. With no auto dialog open, a new one lists these frames.
     * Otherwise they are appended to its adapter when that adapter exists.
     */
    @Override
    public final void onVideoItemsAdded(PageView sender, final List<VideoResult> frames) {
        if (sender != this.currentPage) {
            return;
        }

        if (!this.app.getAutoShowFoundVideos()) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.paused) {
                    return;
                }

                if (MainActivity.this.framesDialog == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    MainActivity.this.framesDialog = FramesListDialog.newInstance(frames);
                    MainActivity.this.framesDialog.show(fm, "Dialog_new_frames_list");
                } else {
                    FramesListDialog dialog = MainActivity.this.framesDialog;
                    if (dialog.adapter != null) {
                        FramesListAdapter adapter = dialog.adapter;
                        adapter.items.addAll(frames);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * Associate full screen event with each page.
     *
     * @param view       View being shown in full screen.
     * @param fullscreen Full screen status.
     */
    @Override
    public final void onCustomViewChanged(FrameLayout view, boolean fullscreen) {
        // Entering full screen sets the fullscreen and keep-screen-on window flags, hides the
        // status bar, hides the normal content and fills fullScreenContainer with the page's view.
        // Leaving undoes each step, ending with the normal content shown again.
        if (fullscreen) {
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            this.getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            }
            this.mainContent.setVisibility(View.GONE);
            this.fullScreenContainer.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.fullScreenContainer.setVisibility(View.VISIBLE);
        } else {
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            this.getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            this.fullScreenContainer.setVisibility(View.GONE);
            this.fullScreenContainer.removeView(view);
            this.mainContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the shared loading view and returns it for the caller to place.
     */
    @Override
    public final View getLoadingView(boolean show) {
        this.loadingVideoView.setVisibility(show ? View.VISIBLE : View.GONE);

        return this.loadingVideoView;
    }

    /* Cast implementation */
    @Override
    public final void showLoading() {
        // The dialog can be cancelled. Cancelling stops a running cast task, interrupting it, and
        // drops the reference so the ready and error callbacks know nothing is pending.
        this.progressDialog = ProgressDialog.show(this, null,
                this.getResources().getString(R.string.common_loading),
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (MainActivity.this.castTask != null) {
                            MainActivity.this.castTask.cancel(true);
                            MainActivity.this.castTask = null;
                        }
                    }
                });
    }

    /**
     * Clears the task and dismisses the dialog before handing the media to the Cast player.
     */
    @Override
    public final void onCastMediaReady(MediaInfo mediaInfo) {
        this.castTask = null;
        this.progressDialog.dismiss();

        VideoChromeClient.openCastPlayer(this, mediaInfo);

        Apptentive.engage(this.getApplicationContext(), "show_cast_activity");
    }

    /**
     * Clears the task and dismisses the dialog, then shows the shared error report.
     */
    @Override
    public final void onCastError() {
        this.castTask = null;
        this.progressDialog.dismiss();

        ErrorReporter.show(this);
    }

    /**
     * Looked up from the layout and may be null. onResume checks for null before using it.
     */
    @Override
    public final MiniController createMiniController() {
        return (MiniController) this.findViewById(R.id.cast_mini_controller);
    }

    @Override
    public final void onNewTab() {
        this.newTab();
    }

    @Override
    public final void onHistory() {
        this.openHistory();
    }

    @Override
    public final void onFavorites() {
        this.openBookmarks();
    }

    @Override
    public final void onTabSelected(int index) {
        this.showPage(index);
    }

    /**
     * Returns the position of the shown tab after the close, so the tabs list can mark it. When
     * the close is refused, the shown tab and its position stay the same.
     */
    @Override
    public final int closeTab(int index) {
        this.closePage(index);
        return this.pages.indexOf(this.currentPage);
    }

    /**
     * Records the result as pendingMedia, then branches on its link type. DEFAULT plays directly,
     * SECTION opens a season, and CHANNEL loads the channel's seasons first.
     */
    @Override
    public final void onResultSelected(VideoResult result) {
        if (result == null) {
            return;
        }

        this.pendingMedia = result;
        switch (result.linkType) {
            case DEFAULT: {
                String url = result.getUrl();

                if (url != null && url.matches("^http(s)?://(www\\.|m\\.)?youtube\\.com/watch\\?v=[^&]+(&|$)")) {
                    this.playOnYoutube(result.thumbnail);
                } else {
                    this.openVideoSource(result.getSingleLink());
                }
            }
            break;
            case SECTION:
                // A section with exactly one group opens it directly. With any other count null is
                // passed, and openVideoGroup returns without doing anything.
                this.openVideoGroup(result.groups.size() == 1 ? result.groups.get(0) : null);
                break;

            case CHANNEL: {
                if (result == null || this.currentPage == null) {
                    break;
                }
                PageView page = this.currentPage;
                this.pendingMedia = result;
                // SeasonsLoadListener receives the seasons, from the cached groups or from the
                // channel task.
                final PageLoadListener listener = new SeasonsLoadListener(this);
                // Stops whatever load the page still has running before a new one starts.
                page.cancelLoad();
                // Groups already known: no need to load the channel again.
                if (result.groupsLoaded) {
                    listener.onLoaded(result.groups);
                    break;
                }
                // The task is stored on the page so a later cancelLoad can stop it.
                page.loadTask = new ChannelListTask(new ChannelGroupsListener(page, listener, result), result.getUrl())
                        .execute(new Integer[0]);
            }
            break;
        }
    }

    @Override
    public void onFramesDialogDismissed() {
        this.framesDialog = null;
    }

    /**
     * Stores the season, then has the current tab load its episodes. Loading starts the progress
     * dialog. When loading finishes the dialog is dismissed, and a list opens the episode chooser
     * while null shows the load error.
     */
    private void openVideoGroup(VideoGroup group) {
        if (group == null || this.currentPage == null) {
            return;
        }

        this.selectedSeason = group;
        this.currentPage.loadVideoList(group, new PageScanListener() {
            @Override
            public void onLoadStarted() {
                MainActivity.this.showLoadingDialog();
            }

            @Override
            public void onLoaded(List<VideoSource> sources) {
                if (MainActivity.this.progressDialog != null) {
                    MainActivity.this.progressDialog.dismiss();
                }

                if (sources != null) {
                    MainActivity.this.showEpisodesList(sources);
                } else {
                    MainActivity.this.showLoadError();
                }
            }
        });
    }

    /**
     * Stores the episode, then has the current tab load its streams. A non-empty collection opens
     * the quality chooser. A null collection shows the load error, and an empty one closes the
     * progress dialog with nothing more shown.
     */
    private void openVideoSource(VideoSource source) {
        if (source == null || this.currentPage == null) {
            return;
        }

        this.selectedEpisode = source;

        this.currentPage.loadVideoInfo(source, new LoadCallback() {
            @Override
            public void onLoadStarted() {
                MainActivity.this.showLoadingDialog();
            }

            @Override
            public void onLoaded(StreamCollection streams) {
                if (MainActivity.this.progressDialog != null) {
                    MainActivity.this.progressDialog.dismiss();
                }

                if (streams != null) {
                    MainActivity.this.videoInfo = streams;

                    if (MainActivity.this.videoInfo != null && MainActivity.this.videoInfo.streams.size() != 0) {
                        FragmentManager fm = MainActivity.this.getSupportFragmentManager();
                        QualityChooserDialog.newInstance(MainActivity.this.videoInfo).show(fm, "Dialog_choose_quality");
                    }
                } else {
                    MainActivity.this.showLoadError();
                }
            }
        });
    }

    /**
     * Tries the YouTube app through the vnd.youtube scheme, passing the full-screen preference as
     * an extra. If no activity handles that scheme, the error is logged and the web watch page
     * opens in whatever handles the http URL.
     */
    private void playOnYoutube(String videoId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            intent.putExtra("VIDEO_ID", videoId);
            intent.putExtra("force_fullscreen", this.app.getYoutubeOpenFullScreen());
            this.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Crashlytics.getInstance().core.logException(ex);
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
        }
    }

    /**
     * A null stream, or one missing from videoInfo, is logged to Crashlytics and nothing plays.
     * The index check ties the choice to the collection that openVideoSource last loaded.
     */
    @Override
    public final void onQualitySelectedToPlay(StreamInfo stream, boolean withPlayerChooser) {
        if (stream == null) {
            String message = "Exception on `onQualitySelectedToPlay` - videoSource == null.\n" +
                    "URL = " + this.urlField.getText() + ".\n" +
                    "`withChooser` = " + withPlayerChooser + ".";
            Crashlytics.logException(new Exception(message));
            return;
        }

        int index = this.videoInfo.streams.indexOf(stream);
        if (index == -1) {
            String message = "Exception on `onQualitySelectedToPlay` - videoSource not found.\n" +
                    "URL = " + this.urlField.getText() + ".\n" +
                    "`withChooser` = " + withPlayerChooser + ".";
            Crashlytics.logException(new Exception(message));
            return;
        }

        Context context;
        Intent intent;
        List<ResolveInfo> activities;

        if (withPlayerChooser) {
            String mime = "video/*";
            String title = stream.name;
            intent = IntentFactory.create(stream.url, mime, title);

            context = this.app.getApplicationContext();
            activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = activities.size() > 0;
            if (!isIntentSafe) {
                Toast.makeText(context, this.getResources().getString(R.string.play_no_app_for_play_video), Toast.LENGTH_LONG).show();
            } else {
                this.startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.open_with_intent)));
            }
            return;
        }

        StreamCollection videoInfo = this.videoInfo;
        StreamInfo selectedStream = videoInfo.streams.get(index);

        // A Cast session decides whether the stream is sent to the receiver or to a local player.
        boolean castMode = (VideoChromeClient.getCastSession() != null);
        // YouTube streams always go to the YouTube route, even while casting, after a toast tells
        // the user. The embed id is taken from the stream URL, for example abc123 from
        // youtube.com/embed/abc123?autoplay=1. When the URL has no embed path nothing opens.
        if (selectedStream.type.equals(StreamInfo.StreamType.YOUTUBE)) {
            if (castMode) {
                CastUtils.showToast(this, R.string.cast_youtube_video);
            }

            Pattern urlPattern = Pattern.compile("youtube\\.com/embed/([^\\?]+)(\\?|$)",
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
            Matcher matcher = urlPattern.matcher(selectedStream.url);
            if (matcher.find()) {
                this.playOnYoutube(matcher.group(1));
            }

            return;
        }

        String realFileName = videoInfo.result.fileName;
        if (castMode) {
            String host = UrlUtils.host(this.currentPage.getUrl());
            // Casting uses the result's own file name when it is set, and otherwise a name derived
            // from the stream URL.
            String file = (realFileName == null || realFileName.equals("")) ? UrlUtils.fileName(selectedStream.url, true) : realFileName;
            // The image is chosen by fallback: the result's image, then the episode description,
            // then the pending result's description, then the result's thumbnail. A fixed logo URL
            // is used only when the value is still null.
            String image = videoInfo.result.image;
            if (TextUtils.isEmpty(image) && this.selectedEpisode != null) {
                image = this.selectedEpisode.getDescription();
            }
            if (TextUtils.isEmpty(image) && this.pendingMedia != null) {
                image = this.pendingMedia.getDescription();
            }
            if(TextUtils.isEmpty(image)) {
                image = videoInfo.result.thumbnail;
            }

            if (image == null) {
                image = "http://vendor.example/resources/logo512x512.png";
            }

            // A previous cast task still running is cancelled, so only the newest choice can reach
            // onCastMediaReady.
            if (this.castTask != null) {
                this.castTask.cancel(true);
            }
            // Titles longer than 120 characters are cut to their first 97 plus three dots, so a
            // 150-character title becomes 100 characters. A 120-character title stays whole, and a
            // missing title becomes an empty string.
            String title = this.currentPage.getTitle();
            this.castTask = new CastTask(
                    this,
                    selectedStream,
                    file,
                    TextUtils.isEmpty(title) ? "" : title.length() > 120 ? title.substring(0, 97) + "..." : title,
                    host,
                    image,
                    image
            );
            this.castTask.execute();
        } else {
            try {
                String mime = selectedStream.type.equals(StreamInfo.StreamType.VK_FLV) ? "video/x-flv" : "video/*";
                intent = IntentFactory.create(selectedStream.url, mime, realFileName);

                this.startActivity(intent);
            } catch (Exception e) {
                Crashlytics.getInstance().core.logException(e);
                Toast.makeText(this, R.string.common_error_start_player, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A null stream is logged and ignored. On Android M and later, without storage permission the
     * stream is parked in pendingDownloadSource and permission is requested, and the download
     * resumes in onRequestPermissionsResult. Older versions grant the permission at install, so
     * they start at once.
     */
    @Override
    public final void onQualitySelectedToDownload(StreamInfo stream) {
        if (stream == null) {
            String message = "Exception on `onQualitySelectedToDownload` - videoSource == null.\n" +
                    "URL = " + this.urlField.getText();
            Crashlytics.logException(new Exception(message));
            return;
        }

        Boolean startDownload = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                startDownload = false;
            }
        }

        if(startDownload) {
            this.startDownload(stream);
            this.pendingDownloadSource = null;
        } else {
            this.pendingDownloadSource = stream;
        }
    }

    /**
     * Returns quietly when VideoFormats.isProgressive rejects the URL or no DownloadManager is
     * available. A missing stream name falls back to the URL's file name. The file goes to the
     * public Downloads directory as FileNames.sanitize(title), a dot and UrlUtils.extension(url),
     * and a notification stays visible after completion.
     */
    private void startDownload(StreamInfo stream) {
        String url = stream.url;
        if (!VideoFormats.isProgressive(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);

        String title = stream.name;
        if (TextUtils.isEmpty(title)) {
            title = UrlUtils.fileName(url, false);
        }
        request.setTitle(title);
        request.setDescription(String.format("Downloading %s by ReCaster", title));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String extension = UrlUtils.extension(url);
        String filename = String.format("%s.%s", FileNames.sanitize(title), extension);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        // get download service and enqueue request
        final long downloadId = downloadManager.enqueue(request);

        // Each download registers its own receiver. A receiver reacts only to the completion
        // broadcast carrying its own download id, then unregisters itself, so other downloads
        // finishing do not trigger it.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                if (id == downloadId) {
                    Toast.makeText(MainActivity.this, "Image Download Complete", Toast.LENGTH_LONG).show();
                    MainActivity.this.unregisterReceiver(this);
                }
            }
        };
        this.registerReceiver(onComplete, filter);
    }

    /**
     * Storage access counts as granted only when exactly one result comes back and it is granted.
     * The pending stream is cleared whether access was granted or not, so a later grant cannot
     * replay an old request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startDownload(this.pendingDownloadSource);
                } else {
                    Toast.makeText(this,
                            this.getResources().getString(R.string.write_permission_was_not_granted),
                            Toast.LENGTH_LONG).show();
                }
                this.pendingDownloadSource = null;
            }
        }
    }

    /**
     * A null stream is logged and ignored. The stream URL is copied as plain text labelled URL,
     * and the confirmation toast appears only when the clipboard service exists.
     */
    @Override
    public final void copyToClipboard(StreamInfo stream) {
        if (stream == null) {
            String message = "Exception on `onCopyUrlToClipboard` - videoSource == null.\n" +
                    "URL = " + this.urlField.getText();
            Crashlytics.logException(new Exception(message));
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("URL", stream.url);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, this.getResources().getString(R.string.video_url_was_copied_to_clipboard), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Windows that are not tabs, such as those made by onCreateWindow, give index -1 and are
     * ignored. When a tab asks to close, closePage still refuses the last one.
     */
    @Override
    public final void onCloseWindow(WebView webView) {
        int i = this.pages.indexOf(webView);
        if (i >= 0) {
            this.closePage(i);
        }
    }

    /**
     * Builds one entry per tab in list order and flags the one shown.
     */
    private void showTabsList() {
        final ArrayList<NamedUrl> tabs = new ArrayList<>();
        final int size = this.pages.size();

        for (int i = 0; i < size; i++) {
            PageView page = this.pages.get(i);
            final boolean isCurrent = (page == this.currentPage);
            String title = page.getTitle();
            String url = page.getUrl();

            // A tab with no URL is listed as Empty page with an empty URL line.
            if (url == null || "".equals(url)) {
                url = "";
                title = "Empty page";
            }

            // With no title, the URL moves into the title slot and the URL line is left empty, so
            // a page at some URL without a title appears once and not twice.
            if (TextUtils.isEmpty(title)) {
                title = url;
                url = "";
            }

            tabs.add(new NamedUrl(title, url, isCurrent));
        }

        if (!this.paused) {
            FragmentManager fm = getSupportFragmentManager();
            TabsListDialog.newInstance(tabs).show(fm, "Dialog_tabs_list");
        }
    }

    /**
     * Does nothing when the current tab has found no frames. Otherwise it lists the tab's
     * collected results, unless the activity is paused.
     */
    private void showFramesList() {
        if (this.currentPage.getFramesCount() == 0) {
            return;
        }
        ResultCollector videoInfo = this.currentPage.getVideoPageInfo();
        if (!this.paused) {
            FragmentManager fm = getSupportFragmentManager();
            FramesListDialog.newInstance(videoInfo.results).show(fm, "Dialog_frames_list");
        }
    }

    /**
     * Replaces progressDialog with a new cancellable dialog, so the load callbacks in
     * openVideoGroup and openVideoSource dismiss this latest one.
     */
    final void showLoadingDialog() {
        this.progressDialog = ProgressDialog.show(this, null,
                this.getResources().getString(R.string.common_loading),
                true, true, new LoadingDialogCancelListener(this));
    }

    /** Shows the loaded seasons in a list to choose from. */
    final void showSeasonsList(List groups) {
        // Chooser labels are the season titles in the same order as groups.
        ArrayList<ChooserItem> items = new ArrayList<>();
        for (VideoGroup group : (List<VideoGroup>) groups) {
            items.add(new ChooserItem(group.title));
        }
        // pendingItems must be set before the dialog can report a selection, since onItemChosen
        // reads it.
        this.pendingItems = groups;
        this.showListDialog(items, getString(R.string.choose_season_title), REQUEST_KEY_VIDEO_GROUP);
    }

    /**
     * Shares ErrorReporter with onCastError, so both failures show the same report.
     */
    final void showLoadError() {
        ErrorReporter.show(this);
    }

    /**
     * Same pattern as showSeasonsList for episodes. pendingItems is set before the dialog opens,
     * and the request type tells onItemChosen to call openVideoSource.
     */
    private void showEpisodesList(List sources) {
        ArrayList<ChooserItem> items = new ArrayList<>();
        for (VideoSource source : (List<VideoSource>) sources) {
            items.add(new ChooserItem(source.getTitle()));
        }
        this.pendingItems = sources;
        this.showListDialog(items, getString(R.string.choose_episode_title), REQUEST_KEY_VIDEO_SOURCE);
    }

}
