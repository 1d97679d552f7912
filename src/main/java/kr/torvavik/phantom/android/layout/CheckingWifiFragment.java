/*
 * Shows the checking screen with the SSID of the current Wi-Fi connection. The SSID is read from
 * the WifiConnectivityCollectorImpl singleton each time the view is created. The host activity
 * must implement CancelCheckingListener: onAttach stores it and onDetach clears it, so the
 * fragment keeps no reference to a detached activity.
 */
package kr.torvavik.phantom.android.layout;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.collectorImpl.WifiConnectivityCollectorImpl;
import kr.torvavik.phantom.lib.collector.NotAvailableNowException;

public class CheckingWifiFragment extends Fragment {

    private CancelCheckingListener cancelCheckingListener;

    private static boolean safe = true;

    public CheckingWifiFragment() {
        // Required empty public constructor
    }

    public static CheckingWifiFragment newInstance() {
        CheckingWifiFragment fragment = new CheckingWifiFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Starts empty so the field shows blank text when the collector throws
        // NotAvailableNowException, which is only printed.
        String ssid = "";

        try {
            ssid = WifiConnectivityCollectorImpl.getInstance().getWifiConnectivity().getSSID();
        } catch (NotAvailableNowException e) {
            e.printStackTrace();
        }

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_on_checking, container, false);

        TextView ssidField = (TextView) rootView.findViewById(R.id.textview_connected_ssid_field);
        ssidField.setText(ssid);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof CancelCheckingListener) {

            cancelCheckingListener = (CancelCheckingListener) context;
        } else {

            // A host without the listener fails as soon as it attaches, not later at a click.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelCheckingListener = null;
    }

    /**
     * Callback the host implements to be told when checking is cancelled.
     */
    public interface CancelCheckingListener {

        void onCancelCheckingClicked();
    }
}
