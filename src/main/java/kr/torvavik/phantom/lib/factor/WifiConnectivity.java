/*
 * Mutable holder for the details of one Wi-Fi connection, filled in through setters and read
 * through getters. No setter checks or converts its value, so each field holds exactly what was
 * last set.
 */
package kr.torvavik.phantom.lib.factor;

import java.util.Vector;

public class WifiConnectivity {

    private String ssid;
    private String bssid;
    private boolean authenticated;
    private int channel;
    private String security;
    private int rssi;
    private int signalStrengthLevel;
    private int link_speed;
    private int frequency;
    /**
     * Holds the caller's Vector reference as given: setOtherBssids does not copy it and
     * getOtherBssids returns the same object, so a change made through either reference shows
     * through the other.
     */
    private Vector<String> other_bssids;

    /**
     * Names signal levels 0 to 4, from worst to best. setSignalStrengthLevel stores any int
     * without checking that it falls in this range.
     */
    public static final int SIGNAL_STRENGTH_LEVEL_VERY_POOR = 0;
    public static final int SIGNAL_STRENGTH_LEVEL_WEAK = 1;
    public static final int SIGNAL_STRENGTH_LEVEL_GOOD = 2;
    public static final int SIGNAL_STRENGTH_LEVEL_VERY_GOOD = 3;
    public static final int SIGNAL_STRENGTH_LEVEL_EXCELLENT = 4;

    /**
     * Leaves every field at its Java default until it is set: the strings and the list are null,
     * the numbers are zero, and authenticated is false.
     */
    public WifiConnectivity() {

    }

    public String getSSID() {
        return ssid;
    }

    public String getBSSID() {
        return bssid;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public int getChannel() {
        return channel;
    }

    public String getSecurity() {
        return security;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSignalStrengthLevel() {
        return signalStrengthLevel;
    }

    public int getLinkSpeed() {
        return link_speed;
    }

    public int getFrequency() {
        return frequency;
    }

    public Vector<String> getOtherBssids() { return other_bssids; }

    public void setSSID( String ssid ) {
        this.ssid = ssid;
    }

    public void setBSSID( String bssid ) {
        this.bssid = bssid;
    }

    public void setAuthenticated( boolean authenticated ) {
        this.authenticated = authenticated;
    }

    public void setChannel( int channel ) {
        this.channel = channel;
    }

    public void setSecurity( String security ) {
        this.security = security;
    }

    public void setRssi( int rssi ) {
        this.rssi = rssi;
    }

    public void setSignalStrengthLevel( int level ) {
        this.signalStrengthLevel = level;
    }

    public void setLinkSpeed( int link_speed ) {
        this.link_speed = link_speed;
    }

    public void setFrequency( int frequency ) {
        this.frequency = frequency;
    }

    public void setOtherBssids( Vector<String> other_bssids ) {
        this.other_bssids = other_bssids;
    }
}
