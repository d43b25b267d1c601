/*
 * Chrome client that tracks the full-screen custom view a page shows and reports entering and
 * leaving it through a FullScreenListener. onShowCustomView stores the frame and callback and sets
 * fullScreen. onHideCustomView, which also runs when a focused VideoView finishes playing, reports
 * the stored frame and then clears all three, so a second hide does nothing. The loading view
 * comes from the listener when it supplies one. Two static helpers use the cast manager: one
 * returns it only while connected, the other loads media and opens the controller screen.
 */
package net.cyratro.android.recastes.pageview;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import net.cyratro.android.videoapputilites.base.CastManagerProvider;
import net.cyratro.android.videoapputilites.base.OneShotCastConsumer;

public class VideoChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private CustomViewCallback customViewCallback;
    /**
     * Package-private so PageView can attach its listener after building the client.
     */
    FullScreenListener fullScreenListener;
    public boolean fullScreen = false;
    private FrameLayout customView;

    public interface FullScreenListener {
         void onCustomViewChanged(FrameLayout view, boolean fullscreen);

        View getLoadingView(boolean inFullScreen);
    }

   @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only FrameLayout views enter full screen; any other view is ignored and fullScreen stays
        // false.
        if (view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();
            this.fullScreen = true;
            this.customView = frameLayout;
            this.customViewCallback = callback;
            // A focused VideoView reports its player events here, so finishing playback leaves
            // full screen.
            if (focusedChild instanceof VideoView) {
                VideoView videoView= (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            }
            if (this.fullScreenListener != null) {
                fullScreenListener.onCustomViewChanged(frameLayout, true);
            }
        }
    }

    /**
     * The overload that also passes a requested orientation is handled the same way; the
     * orientation is ignored.
     */
    @Override
    public void onShowCustomView(View view, int methodResultCode, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (this.fullScreen) {
            // The callback is skipped when its class name contains ".chromium."; the listener is
            // still told and the state still reset.
            if (this.customViewCallback != null && !this.customViewCallback.getClass().getName().contains(".chromium.")) {
                customViewCallback.onCustomViewHidden();
            }
            if (this.fullScreenListener != null) {
               fullScreenListener.onCustomViewChanged(this.customView, false);
            }
            this.fullScreen = false;
            this.customView = null;
            this.customViewCallback = null;

        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        View v= null;

        if(fullScreenListener != null)
            v = fullScreenListener.getLoadingView(true);

        // With no listener, or a null view from it, WebChromeClient's default view is used.
        return v == null ? super.getVideoLoadingProgressView() : v;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (fullScreenListener != null) {
           // Called for its effect on the listener; the returned view is ignored.
           fullScreenListener.getLoadingView(false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so the player then calls onCompletion, which
        // leaves full screen.
        return false;
    }

    /** The cast manager while a cast device is connected, else null. */
    public static VideoCastManager getCastSession() {
        VideoCastManager castManager = CastManagerProvider.getCastManager();
        return (castManager != null && castManager.isConnected()) ? castManager : null;
    }

    /** Sends the media to the cast device and opens the cast player screen. */
    public static void openCastPlayer(Activity activity, MediaInfo mediaInfo) {
        VideoCastManager castManager = CastManagerProvider.getCastManager();
        // The application object is cast to CastManagerProvider, so it must implement that
        // interface.
        castManager.addVideoCastConsumer(new OneShotCastConsumer((CastManagerProvider) activity.getApplication(), castManager));
        castManager.loadMedia(mediaInfo);
        castManager.startCastControllerActivity(activity);
    }

}
