package kr.torvavik.phantom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kr.torvavik.phantom.android.collectorImpl.WifiConnectivityCollectorImpl;
import kr.torvavik.phantom.lib.collector.ARPCollector;
import kr.torvavik.phantom.lib.collector.RouteCollector;
import kr.torvavik.phantom.lib.detection.item.ARPSpoofing;
import kr.torvavik.phantom.lib.detection.item.DetectionEvaluator;
import kr.torvavik.phantom.lib.detection.item.DuplicateSSID;
import kr.torvavik.phantom.lib.detection.item.RouteComparison;
import kr.torvavik.phantom.lib.detection.item.URLFollowing;
import kr.torvavik.phantom.lib.detection.policy.ARPSpoofingPolicy;
import kr.torvavik.phantom.lib.detection.policy.DuplicateSSIDPolicy;
import kr.torvavik.phantom.lib.detection.policy.RouteComparisonPolicy;
import kr.torvavik.phantom.lib.detection.policy.URLFollowingPolicy;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DetectionRulesTest {
    private WifiConnectivityCollectorImpl wifiConnectivityCollector;

    @Before
    public void setUp() throws Exception {
        Phone.connect(Phone.BSSID, true);
        WifiConnectivityCollectorImpl.createInstance(RuntimeEnvironment.getApplication());
        wifiConnectivityCollector = WifiConnectivityCollectorImpl.getInstance();
    }

    @Test
    public void duplicateSsidNeedsAnotherBssidOfTheSameName() throws Exception {
        DuplicateSSID duplicateSSID = new DuplicateSSID(new DuplicateSSIDPolicy(70));
        duplicateSSID.setWifiConnectivityCollector(wifiConnectivityCollector);
        wifiConnectivityCollector.collect();
        duplicateSSID.examine();
        assertEquals(0, duplicateSSID.getScore());

        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(Phone.SSID, Phone.BSSID, "[WPA2-PSK-CCMP][ESS]", -55, 2437),
                ShadowScanResult.newInstance(Phone.SSID, Phone.OTHER_BSSID, "[ESS]", -40, 2412)));
        wifiConnectivityCollector.collect();
        // each check makes its items anew
        duplicateSSID = new DuplicateSSID(new DuplicateSSIDPolicy(70));
        duplicateSSID.setWifiConnectivityCollector(wifiConnectivityCollector);
        duplicateSSID.examine();
        assertEquals(70, duplicateSSID.getScore());
    }

    /** An ARP table as the collector read it: IP address to hardware address. */
    private static class ArpTable extends ARPCollector {
        private final HashMap<String, String> table = new HashMap<>();
        private final ArrayList<String> hardwareAddresses = new ArrayList<>();

        ArpTable(String... entries) {
            for (int i = 0; i < entries.length; i += 2) {
                table.put(entries[i], entries[i + 1]);
                hardwareAddresses.add(entries[i + 1]);
            }
        }

        @Override
        public HashMap<String, String> getARPTable() {
            return table;
        }

        @Override
        public ArrayList<String> getARPTableData() {
            return hardwareAddresses;
        }

        @Override
        public void init() {
        }

        @Override
        public void collect() {
        }
    }

    @Test
    public void arpSpoofingOnARepeatedHardwareAddress() {
        ARPSpoofing arpSpoofing = new ARPSpoofing(new ARPSpoofingPolicy(100));
        arpSpoofing.setArpCollector(new ArpTable("192.168.0.1", "02:00:00:00:00:0a", "192.168.0.7", "02:00:00:00:00:0b"));
        arpSpoofing.examine();
        assertEquals(0, arpSpoofing.getScore());

        arpSpoofing.setArpCollector(new ArpTable("192.168.0.1", "02:00:00:00:00:0a", "192.168.0.7", "02:00:00:00:00:0a"));
        arpSpoofing.examine();
        assertEquals(100, arpSpoofing.getScore());
    }

    /** A route as the collector traced it. */
    private static class TracedRoute extends RouteCollector {
        ArrayList<String> route;

        @Override
        public ArrayList<String> getRoute() {
            return route;
        }

        @Override
        public void init() {
        }

        @Override
        public void collect() {
        }
    }

    @Test
    public void routeComparisonScoresAChangedRoute() throws Exception {
        StandInServer.start();
        // an access point that no other test has routed through
        Phone.connect("02:00:00:00:ff:01", true);
        WifiConnectivityCollectorImpl.createInstance(RuntimeEnvironment.getApplication());
        TracedRoute tracedRoute = new TracedRoute();
        RouteComparison routeComparison = new RouteComparison(new RouteComparisonPolicy(50, "", ""));
        routeComparison.setRouteCollector(tracedRoute);
        routeComparison.setWifiConnectivityCollector(WifiConnectivityCollectorImpl.getInstance());

        tracedRoute.route = new ArrayList<>(Arrays.asList("192.168.0.1", "*", "203.0.113.10"));
        routeComparison.examine();
        assertEquals(0, routeComparison.getScore());
        routeComparison.examine();
        assertEquals(0, routeComparison.getScore());

        tracedRoute.route = new ArrayList<>(Arrays.asList("192.168.0.1", "203.0.113.99"));
        routeComparison.examine();
        assertEquals(100, routeComparison.getScore());

        assertNoScoreWithoutTheServer(routeComparison);
    }

    @Test
    public void urlFollowingScoresOnlyWhatItsServerAnswered() throws Exception {
        StandInServer.start();
        URLFollowing urlFollowing = new URLFollowing(new URLFollowingPolicy(100, "", false));
        urlFollowing.setWifiConnectivityCollector(wifiConnectivityCollector);
        urlFollowing.examine();
        assertEquals(0, urlFollowing.getScore());

        assertNoScoreWithoutTheServer(urlFollowing);
    }

    /**
     * Examines the item again with the stand-in server down: no answer, no score, not even the
     * earlier one.
     */
    private static void assertNoScoreWithoutTheServer(DetectionEvaluator item) throws Exception {
        StandInServer.stop();
        try {
            item.examine();
            item.getScore();
            fail("an item that no server answered has no score");
        } catch (IllegalStateException expected) {
        } finally {
            StandInServer.start();
        }
    }
}
