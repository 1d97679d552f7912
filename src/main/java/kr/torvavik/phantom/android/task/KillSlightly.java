package kr.torvavik.phantom.android.task;

import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;

/**
 * Ends the app after a short pause, so a message shown just before can still be read.
 */
public class KillSlightly extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = "KillSlightly";
    private static final long PAUSE_MILLIS = 2000L;

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(PAUSE_MILLIS);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Process.killProcess(Process.myPid());
    }
}
