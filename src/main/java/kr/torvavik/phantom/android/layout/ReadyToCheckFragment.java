/*
 * Shows the ready-to-check screen, with menu items that forward clicks to the host. The SSID
 * passed to newInstance appears only when the activity is on a Wi-Fi connection. The host must
 * implement CheckCircleListener: onAttach stores it and onDetach clears it, and the detected-zone,
 * history and check-text clicks reach the host through it only while it is set. The result-details
 * button does not use the listener; it shows a toast asking the user to run the Wi-Fi check first.
 */
package kr.torvavik.phantom.android.layout;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.collectorImpl.WifiConnectivityCollectorImpl;

public class ReadyToCheckFragment extends Fragment {

    private final static String LOG_TAG = "ReadyToCheckFragment";

    // the fragment initialization parameters
    private String ssid;

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM_SSID = "ssid";

    private CheckCircleListener mListener;

    private Toast toast;

    public ReadyToCheckFragment() {
        // Required empty public constructor
    }

    public static ReadyToCheckFragment newInstance(String ssid) {

        ReadyToCheckFragment fragment = new ReadyToCheckFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM_SSID, ssid);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments, ssid stays null.
        if (getArguments() != null) {

            ssid = getArguments().getString(ARG_PARAM_SSID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ready_to_check, container, false);

        // menu items
        Button menuItemResultDetails = (Button)rootView.findViewById(R.id.button_menu_item_result_details);

        ImageView menuItemDetectedZone = (ImageView)rootView.findViewById(R.id.button_menu_item_detected_zone);
        ImageView menuItemCheckHistory = (ImageView)rootView.findViewById(R.id.button_menu_item_check_history);

        menuItemResultDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onMsg();
            }
        });
        menuItemDetectedZone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The null check drops clicks that arrive after onDetach has cleared the listener.
                if (mListener != null) {

                    mListener.onDetectedLocationsClicked();
                }
            }
        });
        menuItemCheckHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mListener != null) {

                    mListener.onCheckHistoryClicked();
                }
            }
        });
        TextView textWifiCheck = (TextView) rootView.findViewById(R.id.textView_check_wifi);

        textWifiCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mListener != null) {

                    mListener.onCheckCircleClicked();
                }
            }
        });
        // contents
        TextView ssidField = (TextView) rootView.findViewById(R.id.textview_connected_ssid_field);

        // When the device is not on Wi-Fi, the field keeps the layout's own text instead of the
        // SSID from the arguments.
        if (isWifiConnectivityReady()) {

            ssidField.setText(ssid);
        }

        return rootView;
    }

    /**
     * Protected, so a subclass may override the connection test. It asks
     * WifiConnectivityCollectorImpl about the host activity's connection.
     */
    protected boolean isWifiConnectivityReady() {

        return WifiConnectivityCollectorImpl.isWifiConnection(getActivity());
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof CheckCircleListener) {

            mListener = (CheckCircleListener) context;
        } else {

            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        mListener = null;
    }

    /**
     * Opens the system Wi-Fi settings screen through the standard settings intent action.
     */
    public void onDefWiFi() {

        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

        startActivity(intent);
    }

    public void onMsg() {

        String msg = "WIFI 위험성 체크를 해주세요.";

        // Each call creates a new long toast and replaces the stored one.
        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface CheckCircleListener {

        /**
         * The check text view sends onCheckCircleClicked; the two image menu items send
         * onDetectedLocationsClicked and onCheckHistoryClicked.
         */
        void onCheckCircleClicked();
        void onDetectedLocationsClicked();
        void onCheckHistoryClicked();
        void onCheckWar();
    }
}
