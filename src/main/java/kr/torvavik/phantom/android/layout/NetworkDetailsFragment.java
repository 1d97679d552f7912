/*
 * Shows Wi-Fi network details as a six-row list. newInstance packs a NetworkParcel and a
 * WifiConnectivityParcel into the arguments bundle. onCreate copies their values into fields,
 * using an empty string or zero for a missing parcel, and onCreateView turns those fields into
 * NetworkDetailItem rows shown through a NetworkDetailItemAdapter. Because onCreate runs before
 * onCreateView, the fields are set by the time the rows are built.
 */
package kr.torvavik.phantom.android.layout;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class NetworkDetailsFragment extends Fragment {

    /**
     * Filled from the arguments in onCreate. Empty string and zero are used when the parcel is
     * absent.
     */
    private String ip;
    private int channel;
    private String security;
    private int rssi;
    private int signalStrengthLevel;
    private int linkSpeed;
    private int frequency;

    public NetworkDetailsFragment() {
        // Required empty public constructor
    }

    public static NetworkDetailsFragment newInstance(NetworkParcel networkParcel,
            WifiConnectivityParcel wifiConnectivityParcel) {

        NetworkDetailsFragment fragment = new NetworkDetailsFragment();

        Bundle args = new Bundle();
        // These keys must match the getParcelable calls in onCreate.
        args.putParcelable("network", networkParcel);
        args.putParcelable("wificonnectivity", wifiConnectivityParcel);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        NetworkParcel networkParcel = null;
        WifiConnectivityParcel wifiConnectivityParcel = null;

        // getArguments is null when the fragment was made with the empty constructor rather than
        // newInstance. Both parcels then stay null and the defaults below apply.
        if (args != null) {

            networkParcel = args.getParcelable("network");
            wifiConnectivityParcel = args.getParcelable("wificonnectivity");
        }

        if (networkParcel != null) {

            ip = networkParcel.getIp();
        } else {

            ip = "";
        }

        if (wifiConnectivityParcel != null) {

            channel = wifiConnectivityParcel.getChannel();
            security = wifiConnectivityParcel.getSecurity();
            rssi = wifiConnectivityParcel.getRssi();
            signalStrengthLevel = wifiConnectivityParcel.getSignalStrengthLevel();
            linkSpeed = wifiConnectivityParcel.getLinkSpeed();
            frequency = wifiConnectivityParcel.getFrequency();
        } else {

            channel = 0;
            security = "";
            rssi = 0;
            signalStrengthLevel = 0;
            linkSpeed = 0;
            frequency = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.layout_result_details,
                container, false
        );

        TextView textViewTitle = (TextView) rootView.findViewById(R.id.textView_title);
        textViewTitle.setTextColor(Color.parseColor("#999999"));
        // The title is styled in code, overriding the color, size and text the layout sets.
        textViewTitle.setTextSize(14.0f);
        textViewTitle.setText("WIFI network details");

        int signalStrengthTextId;

        // Maps the WifiConnectivity level constants to labels. A value that matches none of the
        // constants falls back to the good label.
        switch ( signalStrengthLevel ) {

            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_VERY_POOR:

                signalStrengthTextId = R.string.signal_strength_level_very_poor;
                break;

            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_WEAK:

                signalStrengthTextId = R.string.signal_strength_level_weak;
                break;

            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_GOOD:

                signalStrengthTextId = R.string.signal_strength_level_good;
                break;

            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_VERY_GOOD:

                signalStrengthTextId = R.string.signal_strength_level_very_good;
                break;

            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_EXCELLENT:

                signalStrengthTextId = R.string.signal_strength_level_excellent;
                break;

            default:

                signalStrengthTextId = R.string.signal_strength_level_good;
                break;
        }

        ArrayList<NetworkDetailItem> networkDetails = new ArrayList<>();

        networkDetails.add(new NetworkDetailItem("IP address", ip));
        // Joins channel and frequency; channel 6 at 2437 shows as 6(2437MHz).
        networkDetails.add(new NetworkDetailItem("Channel", (channel + "(" + frequency + "MHz)")));
        networkDetails.add(new NetworkDetailItem("Security", security));
        networkDetails.add(new NetworkDetailItem(
                "Signal strength",
                (getString(signalStrengthTextId) + "(" + rssi + "dBm)")));
        networkDetails.add(new NetworkDetailItem("Link speed", (linkSpeed + " Mbps")));
        networkDetails.add(new NetworkDetailItem("Frequency", (frequency + " MHz")));

        // The adapter uses the context only to obtain its LayoutInflater.
        NetworkDetailItemAdapter networkDetailsAdapter = new NetworkDetailItemAdapter(
                getContext(),
                networkDetails
        );

        ListView listViewNetworkDetails = (ListView) rootView.findViewById(R.id.listview_details);
        listViewNetworkDetails.setAdapter(networkDetailsAdapter);

        return rootView;
    }
}
