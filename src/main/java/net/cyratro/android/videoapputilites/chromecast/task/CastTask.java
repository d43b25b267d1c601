/*
 * Runs a single AsyncTask pass. onPreExecute tells the listener that loading has started.
 * doInBackground builds the cast MediaInfo from the stream, titles, studio and images on a worker
 * thread. onPostExecute then reports either the media or an error back on the main thread. The
 * listener and every input are fixed at construction, and like any AsyncTask an instance executes
 * once.
 */
package net.cyratro.android.videoapputilites.chromecast.task;

import android.os.AsyncTask;

import com.google.android.gms.cast.MediaInfo;

import net.cyratro.android.videoapputilites.chromecast.CastUtils;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;

/**
 * Builds the cast MediaInfo of a stream off the main thread (CastUtils.buildMediaInfo makes HTTP
 * requests) and hands it to the listener. A cancelled task reports nothing.
 */
public class CastTask extends AsyncTask<Void, Void, MediaInfo> {
    private final CastTaskListener listener;
    private final StreamInfo stream;
    private final String title;
    private final String subTitle;
    private final String studio;
    private final String image1;
    private final String image2;

    public CastTask(CastTaskListener listener, StreamInfo stream, String title, String subTitle,
                    String studio, String image1, String image2) {
        this.listener = listener;
        this.stream = stream;
        this.title = title;
        this.subTitle = subTitle;
        this.studio = studio;
        this.image1 = image1;
        this.image2 = image2;
    }

    @Override
    protected void onPreExecute() {
        listener.showLoading();
    }

    @Override
    protected MediaInfo doInBackground(Void... params) {
        try {
            return CastUtils.buildMediaInfo(stream, title, subTitle, studio, image1, image2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(MediaInfo mediaInfo) {
        // Null covers both a caught exception and a null returned by buildMediaInfo; either one
        // ends in onCastError.
        if (mediaInfo != null) {
            listener.onCastMediaReady(mediaInfo);
        } else {
            listener.onCastError();
        }
    }
}
