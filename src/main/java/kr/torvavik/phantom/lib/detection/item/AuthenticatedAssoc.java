/*
 * Scores whether the current Wi-Fi association is authenticated: 0 when it is, 70 when it is not.
 * examine only checks that a collector was set, so the connectivity is read when getScore runs and
 * reflects whatever the collector holds at that moment.
 */
package kr.torvavik.phantom.lib.detection.item;

import kr.torvavik.phantom.lib.collector.NotAvailableNowException;
import kr.torvavik.phantom.lib.collector.WifiConnectivityCollector;

public class AuthenticatedAssoc extends DetectionEvaluator {

    private WifiConnectivityCollector wifiConnectivityCollector;

    public interface GetAuthenticatedAssocPolicy extends DetectionEvaluator.GetDetectionPoint{};

    private GetAuthenticatedAssocPolicy policy;

    public AuthenticatedAssoc(GetAuthenticatedAssocPolicy policy) {
        this.policy = policy;
    }

    public void setWifiConnectivityCollector(WifiConnectivityCollector wifiConnectivityCollector) {
        this.wifiConnectivityCollector = wifiConnectivityCollector;
    }

    @Override
    public void examine() {
        scoreAvailable = false;
        if (wifiConnectivityCollector == null) {
            throw new NullPointerException("WifiConnectivity Collector is referencing null.");
        }
        scoreAvailable = true;
    }

    @Override
    public int getScore() throws IllegalStateException {
        if (!scoreAvailable) {
            throw new IllegalStateException();
        }
        try {
            // An unavailable reading is rethrown as IllegalStateException with the same message,
            // so callers see one exception type for both not-ready cases.
            return wifiConnectivityCollector.getWifiConnectivity().isAuthenticated() ? 0 : 70;
        } catch (NotAvailableNowException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
