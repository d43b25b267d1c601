/*
 * Stand-in for the cast companion library's cast manager (cast.VideoCastManager), written from
 * its callers (CastManagerProvider, Application, SettingsActivity, QualityChooserAdapter,
 * OneShotCastConsumer, BaseCastActivity, VideoChromeClient, the mini controller and the cast
 * player screen). It drives one stand-in cast device: the cast button lists it, picking it
 * connects, and while connected the device keeps the MediaInfo it is sent.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.R;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.tracks.TracksPreferenceManager;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoCastManager {
    /** The captions preference feature, as SettingsActivity checks it. */
    public static final int FEATURE_CAPTIONS_PREFERENCE = 16;
    /** The operation a consumer hears of when a media load ends. */
    public static final int QUEUE_OPERATION_LOAD = 1;

    private static VideoCastManager instance;

    private final Class<?> targetActivity;

    /** A setup option the provider clears; the stand-in device only keeps it. */
    public boolean j = true;
    private final TracksPreferenceManager tracksPreferenceManager;

    private int features;

    private boolean connected;
    private MediaInfo media;
    private final List<VideoCastConsumerImpl> consumers = new ArrayList<>();
    private final List<MiniController> miniControllers = new ArrayList<>();

    private VideoCastManager(Context context, String applicationId, Class<?> targetActivity) {
        this.targetActivity = targetActivity;
        this.tracksPreferenceManager = new TracksPreferenceManager(context.getApplicationContext());
    }

    /**
     * Creates the cast manager for a receiver app id and the cast player screen it opens; the
     * stand-in device has no use for a data channel namespace.
     */
    public static VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        // Replaces any earlier manager on every call. The real initialize creates one only when
        // none exists yet.
        instance = new VideoCastManager(context, applicationId, targetActivity);
        return instance;
    }

    /** The cast manager, or null before it is created. */
    public static VideoCastManager getInstance() {
        // Returns null before initialize, where the real getInstance throws IllegalStateException.
        return instance;
    }

    /** The fraction by which the volume keys change the device volume; the stand-in has none. */
    public VideoCastManager setVolumeStep(double volumeStep) {
        return this;
    }

    /** Turns on features (an OR of the FEATURE_ flags). */
    public void enableFeatures(int capabilities) {
        features = capabilities;
    }

    public boolean isFeatureEnabled(int feature) {
        return (features & feature) == feature;
    }

    // Setup options the provider sets; the stand-in device has no use for them.
    public void S() {
    }

    public void a(Locale locale) {
    }

    public void c(boolean value) {
    }

    /** A screen with cast controls became visible. */
    public void incrementUiCounter() {
    }

    /** A screen with cast controls went away. */
    public void decrementUiCounter() {
    }

    /** Whether a device is connected. */
    public boolean isConnected() {
        return connected;
    }

    /** Sets the tracks (captions) the device shows; the stand-in device shows none. */
    public void setActiveTrackIds(long[] trackIds) {
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        consumers.add(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        consumers.remove(consumer);
    }

    public void addMiniController(MiniController miniController) {
        miniControllers.add(miniController);
        miniController.setMedia(media);
    }

    public void removeMiniController(MiniController miniController) {
        miniControllers.remove(miniController);
    }

    /** Adds the cast button to an options menu. */
    public MenuItem addMediaRouterButton(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, R.id.ccl_media_route_menu_item, Menu.NONE,
                R.string.ccl_media_route_menu_title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    /**
     * Handles a tap on the cast button: lists the device to connect to, or, when connected,
     * offers to stop casting. False for any other menu item.
     */
    public boolean onMediaRouterButton(Activity activity, MenuItem item) {
        if (item.getItemId() != R.id.ccl_media_route_menu_item) {
            return false;
        }
        String deviceName = activity.getString(R.string.ccl_device_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (connected) {
            builder.setTitle(deviceName)
                    .setNegativeButton(R.string.ccl_stop_casting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnect();
                        }
                    });
        } else {
            builder.setTitle(R.string.ccl_cast_to)
                    .setItems(new String[] {deviceName}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connected = true;
                        }
                    });
        }
        builder.show();
        return true;
    }

    private void disconnect() {
        connected = false;
        media = null;
        updateMiniControllers();
    }

    /** Sends media to the device: a connected device keeps it and starts playing it. */
    public void loadMedia(MediaInfo media) {
        // With no device connected, this reports status 1 to consumers. The real loadMedia throws
        // NoConnectionException instead.
        if (connected) {
            this.media = media;
        }
        int status = connected ? 0 : 1;
        for (VideoCastConsumerImpl consumer : new ArrayList<>(consumers)) {
            consumer.onMediaQueueOperationResult(QUEUE_OPERATION_LOAD, status);
        }
        updateMiniControllers();
    }

    /** The media the device holds, or null. */
    public MediaInfo getRemoteMediaInformation() {
        return media;
    }

    /** Opens the cast player screen. */
    public void startCastControllerActivity(Context context) {
        Intent intent = new Intent(context, targetActivity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void updateMiniControllers() {
        for (MiniController miniController : miniControllers) {
            miniController.setMedia(media);
        }
    }

    /** The user's captions preference. */
    public TracksPreferenceManager getTracksPreferenceManager() {
        return tracksPreferenceManager;
    }
}
