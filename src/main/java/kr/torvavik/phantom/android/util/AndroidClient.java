/*
 * Keeps one process-wide client object that caches the client id and reads and writes that id and
 * the registration flag through the Configuration singleton. Most failures are logged rather than
 * thrown. The cached id is filled either by generateClientId, which makes a random UUID and stores
 * it, or lazily by getClientId from configuration; both act only while the cache is null.
 * getVersion is a separate static helper that reads the app's package info.
 */
package kr.torvavik.phantom.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

public class AndroidClient {

    private static final String LOG_TAG = "AndroidClient";

    static private AndroidClient singleInstance = null;

    private String client_id = null;
    private Configuration configuration = Configuration.getInstance();

    /************************************************************************************************
     * Static methods
     ***********************************************************************************************/

    public static AndroidClient getInstance() {
        if (singleInstance == null) {
            singleInstance = new AndroidClient();
        }

        return singleInstance;
    }

    /**
     * Builds "versionName-versionCode"; for example, name 2.1 and code 7 give "2.1-7". If the
     * package lookup fails, "1.0" is returned.
     */
    public static String getVersion(Context context) {
        String version = "1.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            version = info.versionName + "-" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) { }

        return version;
    }

    /************************************************************************************************
     * Constructor
     ***********************************************************************************************/
    protected AndroidClient() {
    }

    /************************************************************************************************
     * Public methods
     ***********************************************************************************************/

    public void generateClientId() {
        // Only the cached field is checked, so if an id is stored in configuration but not yet
        // loaded, a new UUID replaces it; call getClientId first to keep an existing id.
        if (client_id == null) {
            client_id = UUID.randomUUID().toString();

            // A failed store is only logged, and the new id still stays cached for this process.
            try {
                configuration.setClientId(client_id);
            } catch(Exception e) {
                Log.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    }

    public String getClientId() {
        if  (client_id == null) {
            try {
                // If configuration throws, the error is logged and null is returned, so the next
                // call tries again.
                client_id = configuration.getClientId();
            } catch(Exception e) {
                Log.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }

        return client_id;
    }

    public boolean isRegistered() {
        // Defaults to false when configuration throws.
        boolean is_registered = false;

        try {
            is_registered = configuration.isRegistered();
        } catch(Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
        }

        return is_registered;
    }

    public void setRegistered(boolean is_registered) {
        configuration.setRegistered(is_registered);
    }
}
