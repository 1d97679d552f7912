/*
 * Checks in the background whether an HTTPS download from a given URL succeeds, then reports the
 * outcome on the UI thread through a FinishedAction callback.
 */
package kr.torvavik.phantom.android.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import kr.torvavik.phantom.lib.util.InstantHttpsDownloader;

public class HttpsAvailableTask extends AsyncTask<String, Void, Boolean> {

    private static final String LOG_TAG = "HttpsAvailableTask";

    private FinishedAction finishedAction;

    /**
     * After a finished task, onAvailable follows a successful download and onNotAvailable follows
     * an IOException.
     */
    public interface FinishedAction {
        void onAvailable();
        void onNotAvailable();
    }

    public HttpsAvailableTask(FinishedAction action) {
        this.finishedAction = action;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result;
        InstantHttpsDownloader downloader = new InstantHttpsDownloader();

        try {
            // Expects the URL as the first execute argument; any IOException counts as not
            // available.
            downloader.download(params[0]);
            result = true;
        } catch (IOException e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean is_available) {
        // A null action is allowed, and then the result is simply dropped.
        if (is_available) {
            if (finishedAction != null)
                finishedAction.onAvailable();
        } else {
            if (finishedAction != null)
                finishedAction.onNotAvailable();
        }
    }

}
