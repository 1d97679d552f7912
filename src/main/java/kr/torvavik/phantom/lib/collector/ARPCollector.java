/*
 * Abstract collector for the ARP table, offered both as a string-to-string map and as a list of
 * string entries.
 */
package kr.torvavik.phantom.lib.collector;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ARPCollector extends Collector {
    protected ARPCollector() {
    }
    public abstract HashMap<String, String> getARPTable() throws NotAvailableNowException;
    public abstract ArrayList<String> getARPTableData ()throws NotAvailableNowException;
}
