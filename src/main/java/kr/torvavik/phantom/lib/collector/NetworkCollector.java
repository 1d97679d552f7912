/*
 * Abstract collector that supplies a Network or throws NotAvailableNowException.
 */
package kr.torvavik.phantom.lib.collector;

import kr.torvavik.phantom.lib.factor.Network;

public abstract class NetworkCollector extends Collector {
    protected NetworkCollector() {
    }
    public abstract Network getNetwork() throws NotAvailableNowException;
}
