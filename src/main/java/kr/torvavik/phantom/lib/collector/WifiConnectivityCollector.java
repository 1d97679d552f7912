package kr.torvavik.phantom.lib.collector;

import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public abstract class WifiConnectivityCollector extends Collector {
    protected WifiConnectivityCollector() {
    }

    public abstract WifiConnectivity getWifiConnectivity() throws NotAvailableNowException;

    /**
     * Channel of a 2.4 GHz (2412 MHz is channel 1, 2484 MHz is channel 14) or 5 GHz (5180 MHz is
     * channel 36) frequency; 0 for any other frequency.
     */
    public static int convertFrequencyToChannel(int frequency) {
        if (frequency == 2484) {
            return 14;
        } else if (frequency >= 2412 && frequency < 2484) {
            return (frequency - 2407) / 5;
        } else if (frequency >= 5000 && frequency < 5925) {
            return (frequency - 5000) / 5;
        }
        return 0;
    }
}
