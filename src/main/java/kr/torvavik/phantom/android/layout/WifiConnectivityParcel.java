/*
 * Wraps a WifiConnectivity so it can travel in a Bundle or Intent. The public constructor copies
 * eight values from an existing object, and writeToParcel writes them. CREATOR rebuilds an object
 * through the private constructor by reading the values back in the same order. The write order
 * and the read order must match exactly, because Parcel values carry no field names.
 */
package kr.torvavik.phantom.android.layout;

import android.os.Parcel;
import android.os.Parcelable;

import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class WifiConnectivityParcel extends WifiConnectivity implements Parcelable {

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is SSID, BSSID, channel, security, RSSI, signal level, link speed,
        // frequency. A new field must be added at the same position in the Parcel constructor.
        dest.writeString(super.getSSID());
        dest.writeString(super.getBSSID());
        dest.writeInt(super.getChannel());
        dest.writeString(super.getSecurity());
        dest.writeInt(super.getRssi());
        dest.writeInt(super.getSignalStrengthLevel());
        dest.writeInt(super.getLinkSpeed());
        dest.writeInt(super.getFrequency());
    }

    /**
     * Android looks up a public static field named CREATOR to unparcel this type, so the field
     * must keep this name.
     */
    public static final Creator<WifiConnectivityParcel> CREATOR = new Creator<WifiConnectivityParcel>() {
        @Override
        public WifiConnectivityParcel createFromParcel(Parcel source) {
            return new WifiConnectivityParcel(source);
        }

        @Override
        public WifiConnectivityParcel[] newArray(int size) {
            return new WifiConnectivityParcel[size];
        }
    };

    private WifiConnectivityParcel(Parcel in) {
        super.setSSID(in.readString());
        super.setBSSID(in.readString());
        super.setChannel(in.readInt());
        super.setSecurity(in.readString());
        super.setRssi(in.readInt());
        super.setSignalStrengthLevel(in.readInt());
        super.setLinkSpeed(in.readInt());
        super.setFrequency(in.readInt());
    }

    /**
     * Copies the same eight values that writeToParcel writes, so a parcel made from this object
     * carries the source's data.
     */
    public WifiConnectivityParcel(WifiConnectivity wifiConnectivity) {
        super.setSSID(wifiConnectivity.getSSID());
        super.setBSSID(wifiConnectivity.getBSSID());
        super.setChannel(wifiConnectivity.getChannel());
        super.setSecurity(wifiConnectivity.getSecurity());
        super.setRssi(wifiConnectivity.getRssi());
        super.setSignalStrengthLevel(wifiConnectivity.getSignalStrengthLevel());
        super.setLinkSpeed(wifiConnectivity.getLinkSpeed());
        super.setFrequency(wifiConnectivity.getFrequency());
    }
}
