/*
 * Drives the doubtful-network report from the two screens that offer it, result details after a
 * live check and history details for a saved one, and verifies what StandInServer records and what
 * the screens show afterwards. The report helper taps the button, confirms, and waits until a new
 * dialog or a toast appears; the tests then inspect the server's doubtfuls list, the report
 * button's visibility and how the activities rebuild after recreation. The zone map's markers are
 * read by reflection through titles.
 */
package kr.torvavik.phantom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.torvavik.phantom.android.CheckHistoryActivity;
import kr.torvavik.phantom.android.DetectedLocationsActivity;
import kr.torvavik.phantom.android.HistoryDetailActivity;
import kr.torvavik.phantom.android.MainActivity;
import kr.torvavik.phantom.android.ResultDetailsActivity;
import kr.torvavik.phantom.android.layout.CheckingWifiFragment;
import kr.torvavik.phantom.android.util.CheckResult;
import kr.torvavik.phantom.android.util.RaptorDBHelper;
import kr.torvavik.phantom.lib.Message.ReportDoubtfulMessenger;
import kr.torvavik.phantom.lib.Message.ReportDoubtfulRequest;
import kr.torvavik.phantom.lib.factor.Location;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Returned by StandInServer.start() in setUp; its doubtfuls list holds each received report in
     * order, so the last entry is the latest.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Taps report, answers yes, and runs until the report has been answered. */
    private static void report(Activity activity) throws Exception {
        activity.findViewById(R.id.button_report_doubtful).performClick();
        // Captured before confirming so the wait below can tell the answer dialog from the
        // question.
        final AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Cleared so a toast from before the report cannot end the wait early.
        ShadowToast.reset();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != question
                || ShadowToast.getLatestToast() != null, 10000);
    }

    private static ResultDetailsActivity details(MainActivity main) {
        return detailsController(main).get();
    }

    /**
     * The menu button starts ResultDetailsActivity and opened takes that start, so call this once
     * per click.
     */
    private static ActivityController<ResultDetailsActivity> detailsController(MainActivity main) {
        main.findViewById(R.id.button_menu_item_result_details).performClick();
        return Phone.opened(ResultDetailsActivity.class);
    }

    /** How many fragment views the container shows. */
    private static int shownIn(Activity activity, int container) {
        return ((ViewGroup) activity.findViewById(container)).getChildCount();
    }

    @Test
    public void reportFromResultDetailsFirstThenAgain() throws Exception {
        MainActivity main = WifiCheckTest.check(Phone.OTHER_BSSID, true);
        ActivityController<ResultDetailsActivity> detailsController = detailsController(main);
        ResultDetailsActivity details = detailsController.get();
        String texts = Phone.texts(details);
        // The details show the connection info from Phone.connect, with 2437 MHz shown as channel
        // 6.
        assertTrue(texts, texts.contains(Phone.SSID) && texts.contains("192.168.0.23") && texts.contains("6(2437MHz)"));
        ListView items = details.getFragmentManager().findFragmentById(R.id.fragment_result_details)
                .getView().findViewById(R.id.listview_details);
        assertEquals(5, items.getAdapter().getCount());
        // The first item's icon must come from the result_01 drawable, compared by resource id.
        assertEquals(R.drawable.result_01, shadowOf(((android.widget.ImageView) items.getChildAt(0)
                .findViewById(R.id.imageview_result)).getDrawable()).getCreatedFromResId());
        // Tapping a row toasts that detection item's description.
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertEquals("주변 AP SSID 이름 중 중복된 이름이 있는 경우", ShadowToast.getTextOfLatestToast());

        report(details);
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.thank_you_for_reporting_doubtful), shadowOf(thanks).getMessage());
        // The result intent carries doubtful_reported, which the main screen is handed below.
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("doubtful_reported", false));
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, details.findViewById(R.id.button_report_doubtful).getVisibility());
        assertEquals(true, server.doubtfuls.get(server.doubtfuls.size() - 1).get("secure"));

        // Turned, the screen shows each part once.
        ResultDetailsActivity turned = detailsController.recreate().get();
        assertEquals(1, shownIn(turned, R.id.fragment_network_details));
        assertEquals(1, shownIn(turned, R.id.fragment_result_details));

        // Back on the result, the details know it has been reported.
        shadowOf(main).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals(View.INVISIBLE, details(main).findViewById(R.id.button_report_doubtful).getVisibility());

        // A new check of the same network starts unreported; reporting it again is refused.
        main.findViewById(R.id.textView_wifi_status).performClick();
        Phone.runUntil(() -> !(WifiCheckTest.shown(main) instanceof CheckingWifiFragment), 30000);
        ResultDetailsActivity again = details(main);
        report(again);
        // The server refuses a second report for this network and the app toasts its refusal; the
        // button still ends up hidden.
        assertEquals("이미 신고한 WiFi 입니다.", ShadowToast.getTextOfLatestToast());
        Phone.runUntil(() -> again.findViewById(R.id.button_report_doubtful).getVisibility() == View.INVISIBLE, 10000);
    }

    @Test
    public void historyReportShowsOnDetectedZone() throws Exception {
        WifiCheckTest.check(Phone.BSSID, true);
        // Rows list the newest saved check first, as ScreensTest shows, so row 0 below is this
        // one, id 7.
        new RaptorDBHelper(context, Locale.KOREA).saveCheckResult(
                new CheckResult(7, "HistoryNet", "02:00:00:00:cc:01", new Date(), false, false));
        // Another client's report 0.01 degrees of latitude north, about 1.1 km away, which the
        // zone map must not show.
        new ReportDoubtfulMessenger("localhost", 443).send(new ReportDoubtfulRequest("someone", 8,
                new Location(Phone.LATITUDE + 0.01, Phone.LONGITUDE), "FarNet", "02:00:00:00:dd:01"));

        CheckHistoryActivity history = Robolectric.buildActivity(CheckHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.listview_check_history);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<HistoryDetailActivity> detailController = Phone.opened(HistoryDetailActivity.class);
        HistoryDetailActivity detail = detailController.get();
        assertTrue(Phone.texts(detail).contains("HistoryNet"));

        report(detail);
        // The report from history carries the saved check's id, 7, as a long.
        assertEquals(7L, server.doubtfuls.get(server.doubtfuls.size() - 1).get("result_id"));
        // The neutral button of the answer dialog starts DetectedLocationsActivity, which open
        // takes below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final DetectedLocationsActivity zone = Phone.open(DetectedLocationsActivity.class);
        // Markers appear once the map is ready, hence the wait rather than a direct read.
        Phone.runUntil(() -> titles(zone).contains("HistoryNet"), 10000);

        List<String> titles = titles(zone);
        // Besides the history network, the map shows a marker titled Me and none for the far
        // report.
        assertTrue(titles.toString(), titles.contains("Me"));
        assertFalse(titles.toString(), titles.contains("FarNet"));

        // Turned after the report, the screen shows each part once and no report button.
        HistoryDetailActivity turned = detailController.recreate().get();
        assertEquals(View.INVISIBLE, turned.findViewById(R.id.button_report_doubtful).getVisibility());
        assertEquals(1, shownIn(turned, R.id.fragment_network_details));
        assertEquals(1, shownIn(turned, R.id.fragment_result_details));
    }

    /** The titles of the markers on the zone's map, "[BSSID]" snippets aside. */
    private static List<String> titles(DetectedLocationsActivity zone) {
        List<String> titles = new ArrayList<>();
        try {
            SupportMapFragment fragment = (SupportMapFragment) zone.getSupportFragmentManager().findFragmentById(R.id.map);
            // map and markers are private fields, read by reflection.
            Field map = SupportMapFragment.class.getDeclaredField("map");
            map.setAccessible(true);
            Field markers = GoogleMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            // Before the map is ready the field is null and the list stays empty, so a caller's
            // wait keeps going.
            if (map.get(fragment) != null) {
                // The marker list is copied before the loop, so markers added meanwhile do not
                // disturb the iteration.
                for (Marker marker : new ArrayList<>((List<Marker>) markers.get(map.get(fragment)))) {
                    titles.add(marker.getTitle());
                }
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of reading as no markers.
            throw new AssertionError(e);
        }
        return titles;
    }
}
