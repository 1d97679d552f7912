/*
 * Shows the outcome of a Wi-Fi safety check for the connected network. newInstance packs the SSID,
 * the two safety flags and the link figures into the arguments bundle, and onCreate unpacks them
 * into fields. onCreateView then renders them as texts, styles and a background chosen by the safe
 * and safecheck flags. Every clickable element forwards to the host through ClickEventListener,
 * which onAttach takes from the attaching context and onDetach clears. The host must implement
 * that interface, or attaching fails.
 */
package kr.torvavik.phantom.android.layout;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class WifiCheckResultFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read by onCreate. The two must stay in step, or
     * values come back as defaults: false, 0 or a null string.
     */
    private static final String ARG_PARAM_SSID = "ssid";
    private static final String ARG_PARAM_SAFE = "safe";
    private static final String ARG_PARAM_CHANNEL = "channel";
    private static final String ARG_PARAM_LINKSPEED = "linkspeed";
    private static final String ARG_PARAM_SLEVEL = "slevel";
    private static final String ARG_PARAM_FREQUENCY = "frequency";
    private static final String ARG_PARAM_RSSI = "rssi";
    private static final String ARG_PARAM_SAFECHECK = "safecheck";

    private String ssid;
    /**
     * safe picks the overall verdict. safecheck matters only when safe is false, where it chooses
     * the warning text over the plain unsafe text.
     */
    private boolean safe;
    private Integer channel;
    private Integer linkSpeed;
    private Integer frequency;
    private Integer slevel;
    private Integer rssi;
    private boolean safecheck;
    /**
     * Set only in onCreate: false on a fresh start, otherwise restored from the "reported" key of
     * the saved state.
     */
    private boolean doubtful_reported;
    /**
     * Host callback, set in onAttach and nulled in onDetach, which is why every listener checks it
     * for null before calling.
     */
    private ClickEventListener clickEventListener;

    /**
     * putInt unboxes each Integer parameter, so passing null for any of them throws
     * NullPointerException here. ssid may be null and is stored as null.
     */
    public static WifiCheckResultFragment newInstance(String ssid, boolean isSafe, Integer linkSpeed, Integer channel, Integer signalStrengthLevel,Integer frequency,Integer rssi,boolean safecheck) {
        WifiCheckResultFragment fragment = new WifiCheckResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_SSID, ssid);
        args.putBoolean(ARG_PARAM_SAFE, isSafe);
        args.putInt(ARG_PARAM_CHANNEL, channel);
        args.putInt(ARG_PARAM_LINKSPEED, linkSpeed);
        args.putInt(ARG_PARAM_SLEVEL, signalStrengthLevel);
        args.putInt(ARG_PARAM_FREQUENCY, frequency);
        args.putInt(ARG_PARAM_RSSI, rssi);
        args.putBoolean(ARG_PARAM_SAFECHECK, safecheck);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            doubtful_reported = false;
        else
            doubtful_reported = savedInstanceState.getBoolean("reported", false);

        Bundle arguments = getArguments();
        System.out.println("arguments = " + arguments);
        // onCreateView unboxes linkSpeed, channel and slevel, so it needs these arguments to have
        // been set.
        if (arguments != null) {
            ssid = arguments.getString(ARG_PARAM_SSID);
            safe = arguments.getBoolean(ARG_PARAM_SAFE);
            // getInt returns 0 for a missing key, so these fields end up 0 rather than null
            // whenever arguments exist.
            linkSpeed = arguments.getInt(ARG_PARAM_LINKSPEED);
            channel = arguments.getInt(ARG_PARAM_CHANNEL);
            slevel = arguments.getInt(ARG_PARAM_SLEVEL);
            frequency = arguments.getInt(ARG_PARAM_FREQUENCY);
            rssi = arguments.getInt(ARG_PARAM_RSSI);
            safecheck = arguments.getBoolean(ARG_PARAM_SAFECHECK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final int resultTextId, signalStrengthTextId;
        View rootView = inflater.inflate(R.layout.fragment_wifi_check_result, container, false);

        TextView checkWifi = (TextView) rootView.findViewById(R.id.textView_wifi_status);
        TextView checkWifi2 = (TextView) rootView.findViewById(R.id.textView_WIFI);
        System.out.println("safe == " + safe);
        System.out.println("safecheck == " + safecheck);



        // An unsafe result swaps the backdrop of the backgroundImg layout, and a safe one keeps
        // the layout's own background.
        if (!safe){
            RelativeLayout applayout = (RelativeLayout) rootView.findViewById(R.id.backgroundImg);
            applayout.setBackgroundResource(R.drawable.seed_main_2_new03);
        }

        // Headline text is the safe result string or the first unsafe text. safecheck plays no
        // part here, unlike in the status message chosen further down.
        resultTextId = (safe) ? R.string.wifi_is_safe_result : R.string.wifi_is_not_safe_text01;
        TextView checkWifi3 = (TextView) rootView.findViewById(R.id.textView_wifi_txt1);
        TextView bottomText01 = (TextView) rootView.findViewById(R.id.textView_wifi_bottom04);
        TextView bottomText02 = (TextView) rootView.findViewById(R.id.textView_wifi_bottom05);
        TextView bottomText03 = (TextView) rootView.findViewById(R.id.textView_wifi_bottom06);

        checkWifi3.setText(getString(resultTextId));

        //신호 세기 단계(0~4)에 따른 문구 선택
        int signalStrengthlevel = slevel;
        // An unknown level, e.g. -1 or 7, falls to default and shows the same text as GOOD, so the
        // label is always set. The case labels must be compile-time constants in WifiConnectivity
        // for this switch to compile.
        switch (signalStrengthlevel) {
            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_GOOD: signalStrengthTextId = R.string.signal_strength_level_good;             break;
            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_WEAK: signalStrengthTextId = R.string.signal_strength_level_weak;             break;
            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_VERY_POOR: signalStrengthTextId = R.string.signal_strength_level_very_poor;   break;
            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_VERY_GOOD: signalStrengthTextId = R.string.signal_strength_level_very_good;   break;
            case WifiConnectivity.SIGNAL_STRENGTH_LEVEL_EXCELLENT: signalStrengthTextId = R.string.signal_strength_level_excellent;   break;
            default: signalStrengthTextId = R.string.signal_strength_level_good;                                                      break;
        }


        System.out.println("linkSpeed 체크 = " + linkSpeed);
        System.out.println("channel 체크 = " + channel);
        System.out.println("slevel 체크 = " + slevel);
        System.out.println("signalStrengthTextId 체크 = " + Integer.toString(signalStrengthTextId) + " (" + rssi + "dBm)");
        System.out.println("signalStrengthTextId 체크 = " + signalStrengthTextId + " (" + rssi + "dBm)");

        //값 입력
        bottomText01.setText(Integer.toString(linkSpeed) + " Mbps");
        // Shows channel and frequency together; for example, channel 6 at 2437 gives "6
        // (2437MHz)".
        bottomText02.setText(Integer.toString(channel) + " (" + frequency + "MHz)");
        // signalStrengthTextId is passed as an int, so setText treats it as a string resource id
        // and shows the label, not the number.
        bottomText03.setText(signalStrengthTextId);





        // The result text, the status text and the WIFI label all raise the same
        // onCheckCircleClicked event, so the whole circle area acts as one button.
        checkWifi3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEventListener != null)
                    clickEventListener.onCheckCircleClicked();
            }
        });


        checkWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEventListener != null)
                    clickEventListener.onCheckCircleClicked();
            }
        });

        checkWifi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEventListener != null)
                    clickEventListener.onCheckCircleClicked();
            }
        });

        //Textview with string var

        int result,style,styleCNS;

        Log.d("체크",""+safecheck);

        // Status message: safe gives the safe text whatever safecheck is. Unsafe with safecheck
        // true gives the warning text, and unsafe with safecheck false gives the plain unsafe
        // text.
        if(safe) {
            result = R.string.wifi_is_safe_new;
        } else {
            if(safecheck) {
                result = R.string.wifi_is_not_safe_warring;
            }
            else {
                result = R.string.wifi_is_not_safe_new;

            }
        }
        //font 종류
        style = (safe) ? R.style.Raptor_Body_OnResult_SafeWifi_new : R.style.Raptor_Body_OnResult_UnsafeWifi_new;
        // The SSID label gets its own style pair, separate from the status style, and is styled
        // after its text is set.
        styleCNS = (safe) ? R.style.Raptor_Body_OnResult_SafeWifi_st : R.style.Raptor_Body_OnResult_SafeWifi_st2;

        TextView connectedSsidField = (TextView) rootView.findViewById(R.id.textview_connected_ssid_field);
        connectedSsidField.setText(ssid);
        // The one-argument setTextAppearance exists only from API level 23.
        connectedSsidField.setTextAppearance(styleCNS);

        checkWifi.setText(getString(result));
        checkWifi.setTextAppearance(style);
        Log.d("메인 화면 변경",""+safe);
        Log.d("체크",""+result);
        // checkWifi2 keeps its layout text and takes only the status style.
        checkWifi2.setTextAppearance(style);


        ImageView menuItemDetectedZone = (ImageView) rootView.findViewById(R.id.button_menu_item_detected_zone);
        Button menuItemResultDetails = (Button) rootView.findViewById(R.id.button_menu_item_result_details);
        ImageView menuItemCheckHistory = (ImageView) rootView.findViewById(R.id.button_menu_item_check_history);



        // style is reused for the menu button. The views above have already applied its earlier
        // value, so reassigning it does not change them.
        style = (safe) ? R.style.Raptor_Body_OnResult_SafeWifi_MenuItemOnSafeWifi : R.style.Raptor_Body_OnResult_UnsafeWifi_MenuItemOnUnSafeWifi;
        menuItemResultDetails.setTextAppearance(style);

        menuItemResultDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickEventListener != null)
                    clickEventListener.onResultDetailsClicked();
            }
        });

        menuItemDetectedZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEventListener != null)
                    clickEventListener.onDetectedLocationsClicked();
            }
        });

        menuItemCheckHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEventListener != null)
                    clickEventListener.onCheckHistoryClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ClickEventListener) {
            clickEventListener = (ClickEventListener) context;
        } else {
            // Failing at attach time makes a host without the interface crash at once instead of
            // silently ignoring clicks.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from calling into a host it no longer belongs
        // to. The null checks in the listeners rely on this.
        clickEventListener = null;
    }


    /**
     * Callbacks the host implements. onCheckCircleClicked, onResultDetailsClicked,
     * onDetectedLocationsClicked and onCheckHistoryClicked are raised from the listeners set in
     * onCreateView.
     */
    public interface ClickEventListener {
        void onCheckCircleClicked();
        void onResultDetailsClicked();
        void onDetectedLocationsClicked();
        void onCheckHistoryClicked();
        void onCheckWar();
    }

    // 설정창 클릭 시 이벤트
    public void onDefWiFi(){
        // Opens the system Wi-Fi settings screen through the standard settings action.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

}
