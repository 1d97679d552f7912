/*
 * Abstract collector that supplies a Location or throws NotAvailableNowException.
 */
package kr.torvavik.phantom.lib.collector;

import kr.torvavik.phantom.lib.factor.Location;

public abstract class LocationCollector extends Collector {
    protected LocationCollector() {
    }
    public abstract Location getLocation() throws NotAvailableNowException;
}
