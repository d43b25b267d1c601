/*
 * Loads the clips at one URL off the UI thread through AsyncTask. onPreExecute signals the start
 * to the listener. doInBackground asks the VideoSourceRegistry singleton for the clips.
 * onPostExecute returns to the UI thread and passes the outcome to the listener.
 */
package net.cyratro.android.videoapputilites.loader;

import android.os.AsyncTask;

import java.util.List;

import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;

public final class VideoListTask extends AsyncTask {
    private String error = null;
    private VideoListListener listener;
    private String url;
    
    public VideoListTask(VideoListListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }
    
    protected final void onPreExecute() {
        super.onPreExecute();
        
        listener.onStart();
    }
    
    /**
     * The execute arguments are ignored; the URL comes from the constructor.
     */
    protected final Object doInBackground(Object[] params) {
        return VideoSourceRegistry.getInstance().getClips(url);
    }
    
    protected final void onPostExecute(Object list) {
        super.onPostExecute(list);
        
        if (error != null) {
            listener.onError();
        } else {
            // Unchecked cast: the value from getClips, null included, is passed on as a raw List.
            listener.onResults((List) list);
        }
    }
    
}
