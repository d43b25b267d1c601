package net.cyratro.android.videoapputilites.loader;

import android.os.AsyncTask;

import java.util.List;

import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

/**
 * Runs a playlist query off the main thread; the listener is called on the UI thread.
 */
public final class ChannelListTask extends AsyncTask {
    private String error = null;
    private ChannelListListener listener;
    private String query;
    
    public ChannelListTask(ChannelListListener listener, String query) {
        this.listener = listener;
        this.query = query;
    }
    
    protected final void onPreExecute() {
        super.onPreExecute();
        
        listener.onStart();
    }
    
    protected final Object doInBackground(Object[] objArr) {
        return VideoSourceRegistry.getInstance().getPlaylist(query);
    }
    
    protected final void onPostExecute(Object list) {
        super.onPostExecute(list);
        
        // error is never assigned here, so onError is never reached and onResults may receive
        // null.
        if (error != null) {
            listener.onError();
        } else {
            listener.onResults((List) list);
        }
    }
    
}
