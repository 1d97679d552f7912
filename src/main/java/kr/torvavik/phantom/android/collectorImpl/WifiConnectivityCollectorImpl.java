/*
 * Collects details of the current Wi-Fi connection through WifiManager. collect() clears the
 * previous security result and calls readWifi. readWifi looks for the saved configuration whose
 * networkId matches the connection, derives a security string and an authentication flag from it,
 * and records other access points with the same SSID from the latest scan. getWifiConnectivity
 * combines these cached results with live connection info, while getWifiSimpleInfo returns only
 * SSID and BSSID. One instance lives behind createInstance/getInstance/destroyInstance, and static
 * helpers check Wi-Fi state and request scans.
 */
package kr.torvavik.phantom.android.collectorImpl;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import kr.torvavik.phantom.lib.collector.CollectException;
import kr.torvavik.phantom.lib.collector.NotAvailableNowException;
import kr.torvavik.phantom.lib.collector.WifiConnectivityCollector;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class WifiConnectivityCollectorImpl extends WifiConnectivityCollector {
    protected static final String LOG_TAG = "WifiConnInfoImpl";
    
    private static WifiConnectivityCollectorImpl singleInstance = null;
    /**
     * Held by the three static instance methods on top of their class-level synchronization.
     */
    private static ReentrantLock singleInstanceLock = new ReentrantLock();
    
    private Context context;
    /**
     * Space-separated tokens built by readWifiConfiguration; null after collect until a matching
     * configuration is read.
     */
    private String security;
    private boolean authenticatedAssoc;
    /**
     * Tells getWifiConnectivity whether authenticatedAssoc holds a value read from a
     * configuration.
     */
    private boolean authenticateChecked = false;
    /**
     * Cleared and refilled by each readWifiScanResult.
     */
    private Vector<String> otherBssids = new Vector<String>();
    
    private WifiConnectivityCollectorImpl(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * Only the first context is kept; later calls do nothing while an instance exists.
     */
    public static synchronized void createInstance(Context context) {
        singleInstanceLock.lock();
        if (singleInstance == null) {
            singleInstance = new WifiConnectivityCollectorImpl(context);
        }
        singleInstanceLock.unlock();
    }
    
    public static synchronized WifiConnectivityCollectorImpl getInstance() throws NullPointerException {
        singleInstanceLock.lock();
        if (singleInstance == null) {
            singleInstanceLock.unlock();
            throw new NullPointerException();
        }
        singleInstanceLock.unlock();
        return singleInstance;
    }
    
    /**
     * Calls deinit on the existing instance before dropping it.
     */
    public static synchronized void destroyInstance() {
        singleInstanceLock.lock();
        if (singleInstance != null) {
            singleInstance.deinit();
        }
        singleInstance = null;
        singleInstanceLock.unlock();
    }
    
    /**
     * Treats the device as connected when the connection reports a nonzero IPv4 address; a missing
     * manager or connection info yields false.
     */
    public static synchronized boolean isWifiConnection(Context context) {
        boolean isWIFI = false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Log.d(LOG_TAG, "WifiManager is null");
            return false;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            Log.d(LOG_TAG, "WifiInfo is null");
            return false;
        } else {
            Log.d(LOG_TAG, "Wifi IP " + wifiInfo.getIpAddress());
            
            if (wifiInfo.getIpAddress() != 0) {
                return true;
            }
        }
        return isWIFI;
    }
    
    public static synchronized boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return (wifiManager != null) ? (wifiManager.isWifiEnabled()) : false;
    }
    
    /**
     * Only requests a scan; its results are read later by readWifiScanResult through
     * getScanResults.
     */
    public static void scanSSID(Context context) {
        if (isWifiEnabled(context)) {
            Log.d(LOG_TAG, "starting Scan Wifi");
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiManager.startScan();
            }
        }
    }
    
    public void init() {
    }
    
    public void deinit() {
    }
    
    public void collect() throws CollectException {
        sayCollectingStarted();
        // Reset first so that, when no configuration matches, the result does not carry security
        // data from an earlier run.
        authenticateChecked = false;
        security = null;
        readWifi();
    }
    
    /**
     * The connected SSID comes wrapped in quotes and is stripped before comparing, e.g. "\"lab\""
     * becomes lab. A scan entry counts when its SSID equals that name and its BSSID differs from
     * the connected one.
     */
    protected void readWifiScanResult(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.i(LOG_TAG, "wifiInfo.getSSID() : " + wifiInfo.getSSID().replace("\"", "") + " on " + "wifiInfo.getBSSID() : " + wifiInfo.getBSSID());
        List<ScanResult> listScanResult = wifiManager.getScanResults();
        otherBssids.clear();
        // A null or empty scan list leaves otherBssids empty.
        if (listScanResult == null || listScanResult.size() <= 0)
            return;
        
        for (ScanResult scanResult : listScanResult) {
            // On cancellation the BSSIDs found so far are kept.
            if (isCancelled()) {
                return;
            }
            Log.v(LOG_TAG, "Scanned SSID " + scanResult.SSID + " on " + scanResult.BSSID + ", Capabilities : " + scanResult.capabilities);
            if (scanResult.SSID.equals(wifiInfo.getSSID().replace("\"", "")) &&
                    !scanResult.BSSID.equals(wifiInfo.getBSSID())) {
                Log.i(LOG_TAG, "Found another " + scanResult.SSID + " on " + scanResult.BSSID);
                otherBssids.add(scanResult.BSSID);
            }
        }
    }
    
    /**
     * Appends one token per set flag in a fixed order, trimming before each append; e.g. WPA_PSK,
     * OPEN and CCMP give "WPA PSK OPEN CCMP", and NONE with OPEN gives "None OPEN".
     */
    protected void readWifiConfiguration(WifiConfiguration config) {
        security = "";
        if (config.allowedKeyManagement.get(KeyMgmt.NONE)) {
            Log.i(LOG_TAG, "Allowed Key Management NONE");
            security = "None";
        }
        if (config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            Log.i(LOG_TAG, "Allowed Key Management IEEE8021X");
            security = security.trim() + " IEEE8021X";
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) {
            Log.i(LOG_TAG, "Allowed Key Management WPA_EAP");
            security = security.trim() + " WPA EAP";
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            Log.i(LOG_TAG, "Allowed Key Management WPA_PSK");
            security = security.trim() + " WPA PSK";
        }
        if (config.allowedAuthAlgorithms.get(AuthAlgorithm.OPEN)) {
            Log.i(LOG_TAG, "Allowed Auth algorithm OPEN");
            security = security.trim() + " OPEN";
        }
        if (config.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED)) {
            Log.i(LOG_TAG, "Allowed Auth algorithm SHARED");
            security = security.trim() + " SHARED";
        }
        if (config.allowedAuthAlgorithms.get(AuthAlgorithm.LEAP)) {
            Log.i(LOG_TAG, "Allowed Auth algorithm LEAP");
            security = security.trim() + " LEAP";
        }
        // Pairwise NONE and a pre-shared key are only logged and add no token.
        if (config.allowedPairwiseCiphers.get(PairwiseCipher.NONE)) {
            Log.i(LOG_TAG, "Allowed Pairwise Cipher NONE");
        }
        // TKIP and CCMP each add their token once, whether the pairwise bit, the group bit or both
        // are set.
        if (config.allowedPairwiseCiphers.get(PairwiseCipher.TKIP) ||
                config.allowedGroupCiphers.get(GroupCipher.TKIP)) {
            if (config.allowedPairwiseCiphers.get(PairwiseCipher.TKIP)) {
                Log.i(LOG_TAG, "Allowed Pairwise Cipher TKIP");
            }
            if (config.allowedGroupCiphers.get(GroupCipher.TKIP)) {
                Log.i(LOG_TAG, "Allowed Group Cipher TKIP");
            }
            security = security.trim() + " TKIP";
        }
        if (config.allowedPairwiseCiphers.get(PairwiseCipher.CCMP) ||
                config.allowedGroupCiphers.get(GroupCipher.CCMP)) {
            if (config.allowedPairwiseCiphers.get(PairwiseCipher.CCMP)) {
                Log.i(LOG_TAG, "Allowed Pairwise Cipher CCMP");
            }
            if (config.allowedGroupCiphers.get(GroupCipher.CCMP)) {
                Log.i(LOG_TAG, "Allowed Group Cipher CCMP");
            }
            security = security.trim() + " CCMP";
        }
        if (config.allowedGroupCiphers.get(GroupCipher.WEP40)) {
            Log.i(LOG_TAG, "Allowed Group Cipher WEP40");
            security = security.trim() + " WEP40";
        }
        if (config.allowedGroupCiphers.get(GroupCipher.WEP104)) {
            Log.i(LOG_TAG, "Allowed Group Cipher WEP104");
            security = security.trim() + " WEP104";
        }
        if (config.preSharedKey != null && config.preSharedKey.length() > 0) {
            Log.i(LOG_TAG, "Pre-shared Key");
        }
        if (config.hiddenSSID) {
            Log.i(LOG_TAG, "Hidden SSID");
            security = security.trim() + " HIDDEN";
        }
        
        Log.i(LOG_TAG, "security = " + security);
        
        // Unauthenticated only when KeyMgmt.NONE is allowed, even if other key schemes are set
        // too.
        if (config.allowedKeyManagement.get(KeyMgmt.NONE)) {
            authenticatedAssoc = false;
        } else {
            authenticatedAssoc = true;
        }
        
        authenticateChecked = true;
    }
    
    /**
     * Stops at the first configuration matching the connection's networkId. A null configuration
     * list skips to the scan results, and cancellation still reads the scan results and signals
     * completion.
     */
    protected void readWifi() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> networkConfigs = wifiManager.getConfiguredNetworks();
        if (networkConfigs != null) {
            for (WifiConfiguration config : networkConfigs) {
                if (isCancelled()) {
                    readWifiScanResult(wifiManager);
                    sayCollectingCompleted();
                    return;
                }
                
                // Only the current network's configuration is read. If none matches, security
                // stays null and authenticateChecked stays false.
                if (config.networkId != wifiInfo.getNetworkId()) {
                    continue;
                }
                
                readWifiConfiguration(config);
                break;
            }
        }
        readWifiScanResult(wifiManager);
        sayCollectingCompleted();
    }
    
    /**
     * Throws NotAvailableNowException when no WifiManager exists; the other fields come live from
     * the connection, except security, authentication and otherBssids, which come from the last
     * collect.
     */
    public WifiConnectivity getWifiConnectivity() throws NotAvailableNowException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new NotAvailableNowException();
        }
        
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        WifiConnectivity wifiConn = new WifiConnectivity();
        wifiConn.setSSID(wifiInfo.getSSID().replace("\"", ""));
        wifiConn.setBSSID(wifiInfo.getBSSID());
        // Reports authenticated when no configuration has been read since the last collect.
        wifiConn.setAuthenticated(authenticateChecked ? authenticatedAssoc : true);
        wifiConn.setChannel(convertFrequencyToChannel(wifiInfo.getFrequency()));
        wifiConn.setSecurity(security);
        wifiConn.setLinkSpeed(wifiInfo.getLinkSpeed());
        wifiConn.setRssi(wifiInfo.getRssi());
        // Maps the RSSI onto 5 levels, giving a value from 0 to 4.
        wifiConn.setSignalStrengthLevel(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5));
        wifiConn.setFrequency(wifiInfo.getFrequency());
        wifiConn.setOtherBssids(otherBssids);
        return wifiConn;
    }
    
    /**
     * Reads only SSID and BSSID from the live connection and needs no earlier collect.
     */
    public WifiConnectivity getWifiSimpleInfo() throws NotAvailableNowException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new NotAvailableNowException();
        }
        
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        WifiConnectivity wifiConn = new WifiConnectivity();
        wifiConn.setSSID(wifiInfo.getSSID().replace("\"", ""));
        wifiConn.setBSSID(wifiInfo.getBSSID());
        return wifiConn;
    }
}
