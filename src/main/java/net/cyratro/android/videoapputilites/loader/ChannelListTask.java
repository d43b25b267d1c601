/*
 * Loads a channel list off the UI thread through AsyncTask. onPreExecute tells the listener the
 * load has started. doInBackground asks the VideoSourceRegistry singleton for the playlist at the
 * URL given to the constructor. onPostExecute then hands that value back to the listener on the UI
 * thread.
 */
package net.cyratro.android.videoapputilites.loader;

import android.os.AsyncTask;

import java.util.List;

import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

public final class ChannelListTask extends AsyncTask {
    private String error = null;
    private ChannelListListener listener;
    private String url;
    
    public ChannelListTask(ChannelListListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }
    
    protected final void onPreExecute() {
        super.onPreExecute();
        
        listener.onStart();
    }
    
    /**
     * The execute arguments are ignored; only the URL stored by the constructor is used.
     */
    protected final Object doInBackground(Object[] params) {
        return VideoSourceRegistry.getInstance().getPlaylist(url);
    }
    
    protected final void onPostExecute(Object list) {
        super.onPostExecute(list);
        
        if (error != null) {
            listener.onError();
        } else {
            // Unchecked cast: whatever getPlaylist returns, including null, reaches onResults as a
            // raw List.
            listener.onResults((List) list);
        }
    }
    
}
