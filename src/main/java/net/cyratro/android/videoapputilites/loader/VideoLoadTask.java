/*
 * Loads the stream information for one URL off the UI thread through AsyncTask. onPreExecute
 * reports the start to the listener. doInBackground asks the VideoSourceRegistry singleton for
 * that URL's info. onPostExecute runs on the UI thread and delivers the value to the listener's
 * single-result callback.
 */
package net.cyratro.android.videoapputilites.loader;

import android.os.AsyncTask;

import net.cyratro.android.videoapputilites.sources.VideoSourceRegistry;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;

public final class VideoLoadTask extends AsyncTask {
    private String error = null;
    private VideoLoadListener listener;
    private String url;
    
    public VideoLoadTask(VideoLoadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }
    
    protected final void onPreExecute() {
        super.onPreExecute();
        
        listener.onStart();
    }
    
    /**
     * The execute arguments are ignored; the URL stored by the constructor is used.
     */
    protected final Object doInBackground(Object[] params) {
        return VideoSourceRegistry.getInstance().getInfo(url);
    }
    
    protected final void onPostExecute(Object videoInfo) {
        super.onPostExecute(videoInfo);
        
        if (error != null) {
            listener.onError();
        } else {
            // The cast accepts null, so a null from getInfo reaches onResult as a null
            // StreamCollection.
            listener.onResult((StreamCollection) videoInfo);
        }
    }
    
}
