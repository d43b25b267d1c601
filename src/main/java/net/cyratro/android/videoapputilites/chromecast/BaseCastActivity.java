package net.cyratro.android.videoapputilites.chromecast;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

/**
 * Base of the screens with cast controls: setUpCast checks Play services and gives the screen's
 * mini controller to the cast manager; the options menu gets the cast button; the cast manager
 * is told when the screen shows and hides.
 */
public abstract class BaseCastActivity extends AppCompatActivity {
    private VideoCastManager castManager;
    private MiniController miniController;

    /** Without Play services the screen gets no cast controls. */
    protected void setUpCast() {
        if (!CastUtils.checkPlayServices(this)) {
            return;
        }
        castManager = VideoCastManager.getInstance();
        // A null manager leaves the screen without cast controls, like missing Play services.
        if (castManager == null) {
            return;
        }
        miniController = createMiniController();
        if (miniController != null) {
            castManager.addMiniController(miniController);
        }
    }

    /** The screen's mini controller, or null when it has none. */
    public MiniController createMiniController() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass result is ignored, so the menu is always shown.
        super.onCreateOptionsMenu(menu);
        if (castManager != null) {
            castManager.addMediaRouterButton(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (castManager != null && castManager.onMediaRouterButton(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (castManager != null) {
            // Paired with the decrement in onPause; a null manager skips both, so the counter
            // stays balanced.
            castManager.incrementUiCounter();
        }
    }

    @Override
    protected void onPause() {
        if (castManager != null) {
            // Decremented before super.onPause, the reverse of onResume's order.
            castManager.decrementUiCounter();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only a controller that was created can have been registered.
        if (castManager != null && miniController != null) {
            castManager.removeMiniController(miniController);
        }
        super.onDestroy();
    }
}
