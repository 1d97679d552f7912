/*
 * Checks the screens that need no Wi-Fi check: the info list and the documents it opens, the about
 * screen, the close dialog, contract agreement and the check history. setUp resets the app's
 * singletons and nothing more, so a test that talks to the server starts StandInServer itself.
 * Started activities are taken in order with Phone.open, which is why each click that starts one
 * is followed by its open before the next start is inspected.
 */
package kr.torvavik.phantom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kr.torvavik.phantom.android.AboutRaptorActivity;
import kr.torvavik.phantom.android.CheckHistoryActivity;
import kr.torvavik.phantom.android.CloseActivity;
import kr.torvavik.phantom.android.ContractAgreementActivity;
import kr.torvavik.phantom.android.HistoryDetailActivity;
import kr.torvavik.phantom.android.InfoActivity;
import kr.torvavik.phantom.android.LocationUsageTermsActivity;
import kr.torvavik.phantom.android.MainActivity;
import kr.torvavik.phantom.android.PrivacyPolicyActivity;
import kr.torvavik.phantom.android.TermsActivity;
import kr.torvavik.phantom.android.util.AndroidClient;
import kr.torvavik.phantom.android.util.CheckResult;
import kr.torvavik.phantom.android.util.RaptorDBHelper;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // No connect here: the device is not set up as on Wi-Fi, and the singletons and
        // Configuration are fresh.
        Phone.freshProcess();
    }

    @Test
    public void infoOpensPolicyAndTerms() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView list = info.findViewById(R.id.information_list);
        assertEquals(3, list.getAdapter().getCount());

        // The listener is given no view, only the position and item id.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertTrue(Phone.texts(Phone.open(PrivacyPolicyActivity.class)).contains("수집 항목"));
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertTrue(Phone.texts(Phone.open(TermsActivity.class)).contains("제1조"));
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        assertTrue(Phone.texts(Phone.open(LocationUsageTermsActivity.class)).contains("위도, 경도"));
    }

    @Test
    public void aboutShowsVersion() {
        AboutRaptorActivity about = Robolectric.buildActivity(AboutRaptorActivity.class).setup().get();
        String texts = Phone.texts(about);
        // The screen's first text is the version string, the same 1.0-1 the requests use.
        assertTrue(texts, texts.startsWith("1.0-1\n"));
        assertTrue(texts, texts.contains(context.getString(R.string.downloading_manual)));
    }

    @Test
    public void closeButtonsEndTheDialog() {
        CloseActivity keep = Robolectric.buildActivity(CloseActivity.class).setup().get();
        keep.findViewById(R.id.btn_ok).performClick();
        assertTrue(keep.isFinishing());

        CloseActivity exit = Robolectric.buildActivity(CloseActivity.class).setup().get();
        exit.findViewById(R.id.btn_cancel).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void okNeedsTheMandatoryContracts() throws Exception {
        StandInServer server = StandInServer.start();
        // The client id is made before the screen opens, so the agreements the server records are
        // filed under it.
        AndroidClient.getInstance().generateClientId();
        ContractAgreementActivity contracts = Robolectric.buildActivity(ContractAgreementActivity.class).setup().get();
        ListView list = contracts.findViewById(R.id.listViewContracts);
        Button ok = contracts.findViewById(R.id.buttonOK);
        assertFalse(ok.isEnabled());

        // The first two rows are the mandatory contracts: OK enables once both are ticked, and
        // all-agreed stays unticked while the third is not.
        list.getChildAt(0).findViewById(R.id.checkBoxAgreed).performClick();
        assertFalse(ok.isEnabled());
        list.getChildAt(1).findViewById(R.id.checkBoxAgreed).performClick();
        assertTrue(ok.isEnabled());
        assertFalse(((CheckBox) contracts.findViewById(R.id.checkBoxAgreedAll)).isChecked());

        // Opening a contract's text starts LocationUsageTermsActivity; open takes that start so
        // the next one read is the main screen.
        list.getChildAt(2).findViewById(R.id.buttonGoContract).performClick();
        Phone.open(LocationUsageTermsActivity.class);

        ok.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ContractAgreementActivity.CONTRACT_AGREED, false));
        final String clientId = AndroidClient.getInstance().getClientId();
        // The agreements reach the server in the background, so the test waits; the ids sent are
        // those of the two ticked contracts, 1 and 2.
        Phone.runUntil(() -> server.agreements.containsKey(clientId), 10000);
        assertEquals(Arrays.asList(1L, 2L), server.agreements.get(clientId));
    }

    @Test
    public void historyListsSavedChecks() {
        RaptorDBHelper raptorDBHelper = new RaptorDBHelper(context, Locale.KOREA);
        // Airport is saved after Cafe and shown above it, so the list runs newest saved first.
        raptorDBHelper.saveCheckResult(new CheckResult(1, "Cafe", Phone.BSSID, new Date(), true, false));
        raptorDBHelper.saveCheckResult(new CheckResult(2, "Airport", Phone.OTHER_BSSID, new Date(), false, false));

        CheckHistoryActivity history = Robolectric.buildActivity(CheckHistoryActivity.class).setup().get();
        String texts = Phone.texts(history);
        assertTrue(texts, texts.indexOf("SSID : Airport") < texts.indexOf("SSID : Cafe"));
        // At least one row shows the not-safe label; Airport has false where Cafe has true in the
        // first flag.
        assertTrue(texts, texts.contains(context.getString(R.string.check_result) + " : " + context.getString(R.string.not_safe)));

        // a row opens that check, also before any check has run in this process
        ListView list = history.findViewById(R.id.listview_check_history);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Phone.texts(Phone.open(HistoryDetailActivity.class)).contains("Airport"));
    }
}
