package kr.torvavik.phantom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import kr.torvavik.phantom.android.collectorImpl.ARPCollectorImpl;
import kr.torvavik.phantom.android.collectorImpl.LocationCollectorImpl;
import kr.torvavik.phantom.android.collectorImpl.NetworkCollectorImpl;
import kr.torvavik.phantom.android.collectorImpl.RouteCollectorImpl;
import kr.torvavik.phantom.android.collectorImpl.WifiConnectivityCollectorImpl;
import kr.torvavik.phantom.android.util.AndroidClient;
import kr.torvavik.phantom.android.util.Configuration;
import kr.torvavik.phantom.android.util.Detector;
import kr.torvavik.phantom.android.util.PolicyManager;

/**
 * The host's part: the device as a phone connected to a Wi-Fi network would have it, the app's
 * singletons as a freshly started process has them, and the main looper run until a state is
 * reached.
 */
public final class Phone {
    public static final String SSID = "PhantomNet";
    public static final String BSSID = "02:00:00:00:aa:01";
    /**
     * Alternative BSSID a test can pass to connect in place of BSSID.
     */
    public static final String OTHER_BSSID = "02:00:00:00:aa:02";
    /**
     * Coordinates of the last GPS fix; tests offset them to place reports near to or away from the
     * device.
     */
    public static final double LATITUDE = 37.5665;
    public static final double LONGITUDE = 126.9780;

    private Phone() {
    }

    /**
     * Connected to SSID on BSSID, with WPA or open, the location permissions granted.
     */
    public static void connect(String bssid, boolean wpa) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Singletons are reset before the device is filled, so none carries state from an earlier
        // test into this one.
        freshProcess();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        // Configured SSIDs are kept in double quotes on Android, while the connection info below
        // takes the bare name.
        config.SSID = "\"" + SSID + "\"";
        config.allowedKeyManagement.set(wpa ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
        // The returned id is put on the connection info, so the connected network and this
        // configuration, with its chosen key management, share an id.
        int networkId = wifiManager.addNetwork(config);

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(SSID);
        shadowOf(wifiInfo).setBSSID(bssid);
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 0, 23}));
        // 2437 MHz is channel 6 of the 2.4 GHz band, which ReportTest expects shown as 6(2437MHz).
        shadowOf(wifiInfo).setFrequency(2437);
        shadowOf(wifiInfo).setLinkSpeed(72);
        shadowOf(wifiInfo).setRssi(-55);
        shadowOf(wifiInfo).setNetworkId(networkId);
        shadowOf(wifiInfo).setMacAddress("02:00:00:00:00:01");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        // The scan holds the connected network, its capabilities following wpa, and one neighbour
        // with another SSID.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(SSID, bssid, wpa ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]", -55, 2437),
                ShadowScanResult.newInstance("Neighbour", "02:00:00:00:bb:01", "[WPA2-PSK-CCMP][ESS]", -70, 2462)));

        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x1700a8c0;   // 192.168.0.23, first octet in the lowest byte
        dhcpInfo.netmask = 0x00ffffff;
        dhcpInfo.gateway = 0x0100a8c0;
        dhcpInfo.dns1 = 0x0100a8c0;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);

        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected Wi-Fi.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * The app's singletons as a new process has them; Configuration as StartupActivity makes it.
     */
    public static void freshProcess() throws Exception {
        // Each of these nine classes is cleared of every static field whose type is the class
        // itself; setAccessible lets private fields be set.
        for (Class<?> singleton : new Class<?>[]{Configuration.class, AndroidClient.class, LocationCollectorImpl.class,
                NetworkCollectorImpl.class, WifiConnectivityCollectorImpl.class, ARPCollectorImpl.class,
                RouteCollectorImpl.class, Detector.class, PolicyManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Configuration is rebuilt at once with the Korean locale, since tests call
        // Configuration.getInstance() right after this without creating it.
        Configuration.createInstance(RuntimeEnvironment.getApplication(), Locale.KOREA);
    }

    /**
     * Runs the main looper, with the app's background threads running beside it, until done.
     */
    public static void runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is tested before the deadline, so one that already holds returns at once
        // even with a zero timeout.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the tasks posted to the main looper; the short sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the last background step posted before the condition turned
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the app asked for last, as the system would.
     */
    public static <T extends Activity> T open(Class<T> activityClass) {
        return opened(activityClass).get();
    }

    /**
     * As open, with the controller that can recreate the activity as a rotation does.
     */
    public static <T extends Activity> ActivityController<T> opened(Class<T> activityClass) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
        // opened once and the next call sees the following start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing intent or one for another class fails the test, naming what was started
        // instead, or null if nothing was.
        if (intent == null || !activityClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + activityClass.getSimpleName() + ", started " + intent);
        }
        // setup drives the activity with the app's own intent through to resumed and visible.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /**
     * Every text the screen shows, in order, one per line.
     */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Invisible and gone views are skipped together with all their children; TextView
        // subclasses such as buttons and edit fields are included, empty ones left out.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                // Children are visited depth first in index order, which gives the order the tests
                // compare.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
