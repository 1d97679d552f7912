/*
 * Runs the app's startup path against StandInServer, with the device connected by Phone.connect
 * before each test. A launch builds StartupActivity from a launcher intent; success shows as the
 * activity finishing with KcbIntroActivity started next, while a failed registration or a stopped
 * server ends in the process being killed with nothing started. The enter helper drives the number
 * screen and waits for it to finish or to toast, so its tests read both the outcome and the toast
 * text.
 */
package kr.torvavik.phantom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import kr.torvavik.phantom.android.ContractAgreementActivity;
import kr.torvavik.phantom.android.KcbIntroActivity;
import kr.torvavik.phantom.android.MainActivity;
import kr.torvavik.phantom.android.StartupActivity;
import kr.torvavik.phantom.android.util.Configuration;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Server first, then a freshly reset and connected device; each test starts from both.
        server = StandInServer.start();
        Phone.connect(Phone.BSSID, true);
    }

    private static StartupActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
    }

    @Test
    public void registeredClientReachesKcbIntro() throws Exception {
        final StartupActivity startup = launch();
        // The wait ends when StartupActivity finishes; the screen it started is then taken by
        // open.
        Phone.runUntil(startup::isFinishing, 30000);

        KcbIntroActivity kcbIntro = Phone.open(KcbIntroActivity.class);
        String clientId = kcbIntro.getIntent().getStringExtra("client_id");
        // The client id handed on in the intent is the one Configuration keeps and the server
        // registered.
        assertEquals(clientId, Configuration.getInstance().getClientId());
        assertTrue(server.registrations.containsKey(clientId));
        assertTrue(Configuration.getInstance().isRegistered());
    }

    @Test
    public void revokedLocationPermissionIsAskedForAgain() throws Exception {
        // agreed on an earlier run, then the permission was taken back in the system settings
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_location_info", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final StartupActivity startup = launch();

        // The stored agreement is not enough: with the permissions denied, startup asks for them
        // again.
        ShadowActivity.PermissionsRequest request = shadowOf(startup).getLastRequestedPermission();
        assertNotNull(request);
        // Robolectric does not answer the request itself, so the test grants the permissions first
        // and then delivers the result as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        startup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Phone.runUntil(startup::isFinishing, 30000);
        Phone.open(KcbIntroActivity.class);
    }

    @Test
    public void failingRegistrationRestartsThenEnds() throws Exception {
        // The stand-in refuses a registration without a client id.
        Configuration.getInstance().setClientId("");
        StartupActivity startup = launch();
        // The failing path ends by killing the process, which ShadowProcess records instead of
        // ending the run.
        Phone.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 60000);

        // Neither finishing nor starting another screen shows startup went no further.
        assertFalse(startup.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failingHttpsCheckEnds() throws Exception {
        // With the server stopped the HTTPS check fails and startup kills the process; finally
        // restarts the server whatever the assertions do.
        StandInServer.stop();
        try {
            StartupActivity startup = launch();
            Phone.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 30000);
            assertFalse(startup.isFinishing());
        } finally {
            StandInServer.start();
        }
    }

    private static KcbIntroActivity enter(String clientId, String number) throws Exception {
        final KcbIntroActivity kcbIntro = Robolectric.buildActivity(KcbIntroActivity.class,
                new Intent().putExtra("client_id", clientId)).setup().get();
        ((EditText) kcbIntro.findViewById(R.id.edittext_kcb_num)).setText(number);
        // Cleared so only a toast from this click ends the wait.
        ShadowToast.reset();
        kcbIntro.findViewById(R.id.button_kcb_num_ok).performClick();
        // The wait ends when the screen either moves on or explains why it stays.
        Phone.runUntil(() -> kcbIntro.isFinishing() || ShadowToast.getLatestToast() != null, 10000);
        return kcbIntro;
    }

    @Test
    public void numberOpensContractsOnFirstRunThenMain() throws Exception {
        // On a first run CONTRACT_AGREED is unset, so an accepted number leads to the contract
        // screen.
        assertTrue(enter("client-1", "01012345678").isFinishing());
        assertEquals("01012345678", server.numbers.get("client-1"));
        Phone.open(ContractAgreementActivity.class);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ContractAgreementActivity.CONTRACT_AGREED, true).commit();
        // With the agreement stored, the same accepted number leads straight to the main screen.
        assertTrue(enter("client-1", "01012345678").isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedEmptyOrUnsentNumberStays() throws Exception {
        assertFalse(enter("client-2", "").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kcb_num_empty), ShadowToast.getTextOfLatestToast());

        assertFalse(enter("client-2", "010-abc").isFinishing());
        assertEquals("번호는 숫자만 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        // Neither refused number reached the server.
        assertFalse(server.numbers.containsKey("client-2"));

        StandInServer.stop();
        try {
            // A valid number with the server down gives the check-your-connection toast and the
            // screen stays.
            assertFalse(enter("client-2", "01012345678").isFinishing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_your_internet_connection),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.start();
        }
    }
}
