package kr.torvavik.phantom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Locale;
import java.util.Vector;

import kr.torvavik.phantom.android.AboutRaptorActivity;
import kr.torvavik.phantom.android.CheckHistoryActivity;
import kr.torvavik.phantom.android.CloseActivity;
import kr.torvavik.phantom.android.DetectedLocationsActivity;
import kr.torvavik.phantom.android.InfoActivity;
import kr.torvavik.phantom.android.MainActivity;
import kr.torvavik.phantom.android.collectorImpl.RouteCollectorImpl;
import kr.torvavik.phantom.android.util.AndroidClient;
import kr.torvavik.phantom.android.util.CheckResult;
import kr.torvavik.phantom.android.util.RaptorDBHelper;
import kr.torvavik.phantom.android.layout.ReadyToCheckFragment;
import kr.torvavik.phantom.android.layout.WifiCheckResultFragment;
import kr.torvavik.phantom.lib.Message.ReportDoubtfulMessenger;
import kr.torvavik.phantom.lib.Message.ReportDoubtfulRequest;
import kr.torvavik.phantom.lib.factor.Location;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiCheckTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Taps the check on MainActivity and runs until the check has ended on a screen. */
    static MainActivity check(String bssid, boolean wpa) throws Exception {
        Phone.connect(bssid, wpa);
        // Creates the client id before the activity is built; safeCheckEndsOnResultSavedAndSent
        // expects this same id to reach the server as raptor_id.
        AndroidClient.getInstance().generateClientId();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.textView_check_wifi).performClick();
        // Polls until the main container no longer holds CheckingWifiFragment, that is, until the
        // check has gone on to a result or back to the ready screen, with 60000 as the limit
        // passed to Phone.runUntil.
        Phone.runUntil(() -> !(shown(main) instanceof kr.torvavik.phantom.android.layout.CheckingWifiFragment), 60000);
        return main;
    }

    static Fragment shown(MainActivity main) {
        // Fragment transactions commit asynchronously, so they are flushed first; otherwise
        // findFragmentById could return the fragment that was about to be replaced.
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void safeCheckEndsOnResultSavedAndSent() throws Exception {
        MainActivity main = check(Phone.BSSID, true);

        assertTrue(shown(main) instanceof WifiCheckResultFragment);
        String texts = Phone.texts(main);
        assertTrue(texts, texts.contains(Phone.SSID));
        assertTrue(texts, texts.contains(context.getString(R.string.wifi_is_safe_new)));

        Vector<CheckResult> history = new RaptorDBHelper(context, Locale.KOREA).getAllCheckResults();
        // Exactly one row is expected because Robolectric gives each test a fresh application and
        // database.
        assertEquals(1, history.size());
        assertEquals(server.detectionResults.size(), history.get(0).getResultID());
        assertEquals(Phone.BSSID, history.get(0).getBSSID());
        assertTrue(history.get(0).isSafeAP());
        // result_id minus one is the result's index in detectionResults, so this reads back the
        // exact JSON the app sent.
        assertEquals(AndroidClient.getInstance().getClientId(),
                server.detectionResults.get(history.get(0).getResultID() - 1).get("raptor_id"));
    }

    @Test
    public void openNetworkScoresAtCriticalAndWarns() throws Exception {
        MainActivity main = check(Phone.BSSID, false);

        String texts = Phone.texts(main);
        assertTrue(texts, texts.contains(context.getString(R.string.wifi_is_not_safe_warring)));
        CheckResult checkResult = new RaptorDBHelper(context, Locale.KOREA).getAllCheckResults().get(0);
        // Without WPA the access point is judged unsafe while isSafeCheck stays true, unlike the
        // reported case below, where isSafeCheck is false.
        assertEquals(false, checkResult.isSafeAP());
        assertEquals(true, checkResult.isSafeCheck());
    }

    @Test
    public void reportedAccessPointIsUnsafe() throws Exception {
        String reported = "02:00:00:00:ee:01";
        new ReportDoubtfulMessenger("localhost", 443).send(
                new ReportDoubtfulRequest("someone", 1, new Location(Phone.LATITUDE, Phone.LONGITUDE), Phone.SSID, reported));

        MainActivity main = check(reported, true);

        String texts = Phone.texts(main);
        assertTrue(texts, texts.contains(context.getString(R.string.wifi_is_not_safe_new)));
        assertEquals(false, new RaptorDBHelper(context, Locale.KOREA).getAllCheckResults().get(0).isSafeCheck());
    }

    @Test
    public void traceRecordsTheDestinationsFastReplyInAnyLocale() throws Exception {
        RouteCollectorImpl.destroyInstance();
        // Replacing the singleton drops any collector left by earlier tests and aims the trace at
        // loopback, where the destination itself answers first.
        RouteCollectorImpl.createInstance("127.0.0.1");
        RouteCollectorImpl routeCollector = RouteCollectorImpl.getInstance();
        routeCollector.collect();
        assertEquals("127.0.0.1", routeCollector.getRoute().get(0));

        // a locale that writes decimals with a comma
        Locale locale = Locale.getDefault();
        // German writes decimals with a comma, 0,5 rather than 0.5, and the second collect must
        // still record the destination.
        Locale.setDefault(Locale.GERMANY);
        try {
            routeCollector.collect();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("127.0.0.1", routeCollector.getRoute().get(0));
    }

    @Test
    public void unreachablePolicyGoesBackToReady() throws Exception {
        // stop returns only after the listener threads end, so the app's policy request is refused
        // rather than answered.
        StandInServer.stop();
        try {
            MainActivity main = check(Phone.BSSID, true);

            assertTrue(shown(main) instanceof ReadyToCheckFragment);
            assertEquals(context.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
            assertEquals(0, new RaptorDBHelper(context, Locale.KOREA).getAllCheckResults().size());
        } finally {
            // Restarting in finally gives a new server with empty records and updates the field,
            // so later tests never hold a stopped instance.
            server = StandInServer.start();
        }
    }

    private static String next() {
        // Pops the next start recorded by the shadow application, so the calls must follow the
        // order of the clicks. With nothing recorded it throws NullPointerException instead of
        // failing an assertion.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainLeadsToEveryOtherScreen() throws Exception {
        Phone.connect(Phone.BSSID, true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.texts(main).contains(Phone.SSID));

        shadowOf(main).clickMenuItem(R.id.action_info);
        assertEquals(InfoActivity.class.getName(), next());
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertEquals(AboutRaptorActivity.class.getName(), next());
        main.findViewById(R.id.button_menu_item_check_history).performClick();
        assertEquals(CheckHistoryActivity.class.getName(), next());
        main.findViewById(R.id.button_menu_item_detected_zone).performClick();
        assertEquals(DetectedLocationsActivity.class.getName(), next());
        main.onBackPressed();
        assertEquals(CloseActivity.class.getName(), next());

        // Back during a check cancels it.
        main.findViewById(R.id.textView_check_wifi).performClick();
        main.onBackPressed();
        assertTrue(shown(main) instanceof ReadyToCheckFragment);

        // Without Wi-Fi the check opens the Wi-Fi settings instead.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // An empty WifiInfo replaces the simulated connection, and the app then treats the device
        // as having no Wi-Fi.
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
        main.findViewById(R.id.textView_check_wifi).performClick();
        // The settings screen is started by action, not by component, so the action is read here
        // instead of calling next().
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(context.getString(R.string.wifi_not_connected), ShadowToast.getTextOfLatestToast());
    }
}
