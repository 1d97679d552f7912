/*
 * Makes a Network passable in a Bundle by writing its IP string to the parcel and reading it back.
 */
package kr.torvavik.phantom.android.layout;

import android.os.Parcel;
import android.os.Parcelable;

import kr.torvavik.phantom.lib.factor.Network;

@SuppressWarnings("unused")
public class NetworkParcel extends Network implements Parcelable {

    /**
     * Required by Parcelable; it rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<NetworkParcel> CREATOR = new Creator<NetworkParcel>() {

        @Override
        public NetworkParcel createFromParcel(Parcel source) {

            return new NetworkParcel(source);
        }

        @Override
        public NetworkParcel[] newArray(int size) {

            return new NetworkParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The write order must match the reads in the private constructor, so any added field must
        // be written and read in the same position.
        out.writeString(super.getIp());
    }

    private NetworkParcel(Parcel in) {

        super.setIp(in.readString());
    }

    public NetworkParcel(Network network) {

        super.setIp(network.getIp());
    }
}
