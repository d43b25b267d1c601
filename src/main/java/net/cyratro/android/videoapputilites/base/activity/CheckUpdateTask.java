/*
 * Background task that fetches version information off the main thread and hands it to an
 * UpdateListener. Any exception during the fetch becomes an error message, and onPostExecute then
 * calls either onUpdateError or onUpdateChecked on the main thread.
 */
package net.cyratro.android.videoapputilites.base.activity;

import android.os.AsyncTask;

import net.cyratro.android.videoapputilites.update.FetchException;
import net.cyratro.android.videoapputilites.update.VersionFetcher;
import net.cyratro.android.videoapputilites.update.model.VersionInfo;

public final class CheckUpdateTask extends AsyncTask
{
    private UpdateListener listener;
    private VersionFetcher client;
    /**
     * Set on the worker thread and read in onPostExecute; a non-null value sends the error
     * callback whatever the result is.
     */
    private String error;


    protected final Object doInBackground(Object[] params)
    {
        return fetchVersionInfo();
    }

    protected final void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        if (error != null) {
            listener.onUpdateError();
        } else {
            listener.onUpdateChecked((VersionInfo)result);
        }
    }

    public CheckUpdateTask(UpdateListener listener)
    {
        error = null;
        this.listener = listener;
        client = null;
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
    }
    
    
    private VersionInfo fetchVersionInfo(){
        try{
            return client.fetchVersionInfo();
            
        } catch (FetchException e){
            // Falls back to toString when the exception has no message, so error is non-null after
            // any caught failure.
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        } catch (Exception e){
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return null;
    }
}
