/*
 * Flags a possible duplicate access point, scoring 70, when the collector reports any other BSSIDs
 * for the current network, and scores 0 otherwise. examine fetches the connectivity and stores its
 * vector of other BSSIDs. getScore reads that stored vector, so it reflects the last examine.
 */
package kr.torvavik.phantom.lib.detection.item;

import java.util.Vector;

import kr.torvavik.phantom.lib.collector.WifiConnectivityCollector;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class DuplicateSSID extends DetectionEvaluator {

    private WifiConnectivityCollector wifiConnectivityCollector;
    private WifiConnectivity wifiConnectivity;

    private Vector<String> other_bssids;

    public interface GetDuplicateSSIDPolicy extends DetectionEvaluator.GetDetectionPoint{};

    private GetDuplicateSSIDPolicy policy;

    public DuplicateSSID(GetDuplicateSSIDPolicy policy) {
        this.policy = policy;
    }


    public void setWifiConnectivityCollector(WifiConnectivityCollector wifiConnectivityCollector) {
        this.wifiConnectivityCollector = wifiConnectivityCollector;
    }

    @Override
    public void examine() {

        scoreAvailable = false;
        // Empties the previous vector and then drops the reference, so a failed run leaves
        // other_bssids null.
        if(other_bssids != null ){
            other_bssids.clear();
        }
        other_bssids = null;

        if (wifiConnectivityCollector == null) {
            throw new NullPointerException("WifiConnectivity Collector is referencing null.");
        }
        try {

            wifiConnectivity = wifiConnectivityCollector.getWifiConnectivity();
            other_bssids = wifiConnectivity.getOtherBssids();
            scoreAvailable = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, NotAvailableNowException included, is rethrown as a
            // NullPointerException with a fixed message, and scoreAvailable stays false.
            throw new NullPointerException("WifiConnectivity is referencing null");
        }
    }

    @Override
    public int getScore() throws IllegalStateException {

        if (!scoreAvailable) {
            throw new IllegalStateException();
        }
        // A null vector scores 0, the same as an empty one.
        if ( other_bssids != null && other_bssids.size() > 0) {
        return 70;
        } else {
                    return 0;
                }
    }
}
