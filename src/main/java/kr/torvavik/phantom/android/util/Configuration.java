package kr.torvavik.phantom.android.util;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import kr.torvavik.phantom.R;

/**
 * The app's settings: the raptor server's address and port from the resources, and the client id,
 * the registered flag and the location agreement kept in RaptorDBHelper's configurations table.
 */
public class Configuration {

    private static final String CLIENT_ID = "client_id";
    private static final String REGISTERED = "registered";
    private static final String LOCATION_AGREEMENT = "location_agreement";

    private static Configuration singleInstance = null;
    private static ReentrantLock singleInstanceLock = new ReentrantLock();

    private RaptorDBHelper raptorDBHelper;
    private String serverAddress;
    private int serverPort;

    /**********************************************************************************************
     * Static methods
     *********************************************************************************************/

    /**
     * Creates the instance only once; later calls keep the first one.
     */
    public static void createInstance(Context context, Locale locale) {
        singleInstanceLock.lock();
        if (singleInstance == null) {
            singleInstance = new Configuration(context.getApplicationContext(), locale);
        }
        singleInstanceLock.unlock();
    }

    /**
     * Throws NullPointerException until createInstance has run.
     */
    public static Configuration getInstance() throws NullPointerException {
        singleInstanceLock.lock();
        Configuration instance = singleInstance;
        singleInstanceLock.unlock();
        if (instance == null) {
            throw new NullPointerException();
        }
        return instance;
    }

    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/

    private Configuration(Context context, Locale locale) {
        this.raptorDBHelper = new RaptorDBHelper(context, locale);
        this.serverAddress = context.getString(R.string.raptor_server_address);
        this.serverPort = context.getResources().getInteger(R.integer.raptor_server_port);
    }

    /**********************************************************************************************
     * Public methods
     *********************************************************************************************/

    public String getServerAddress() {
        return serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * Throws when no client id has been stored yet.
     */
    public String getClientId() throws Exception {
        return raptorDBHelper.get(CLIENT_ID);
    }

    public void setClientId(String client_id) {
        raptorDBHelper.set(CLIENT_ID, client_id);
    }

    /**
     * Throws when the flag has never been stored.
     */
    public boolean isRegistered() throws Exception {
        return Boolean.parseBoolean(raptorDBHelper.get(REGISTERED));
    }

    public void setRegistered(boolean is_registered) {
        raptorDBHelper.set(REGISTERED, String.valueOf(is_registered));
    }

    /**
     * Records that the location agreement step has been passed, whatever the user chose.
     */
    public void setLocationAgreement() {
        raptorDBHelper.set(LOCATION_AGREEMENT, String.valueOf(true));
    }
}
