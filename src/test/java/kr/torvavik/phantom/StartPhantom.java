package kr.torvavik.phantom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.torvavik.phantom.android.KcbIntroActivity;
import kr.torvavik.phantom.android.StartupActivity;
import standin.StandInServer;

/**
 * Starts the app in its host, Robolectric, as a phone connected to a Wi-Fi network, with the
 * stand-in server running, and prints each screen it reaches. Kept out of the test run; the README
 * gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPhantom {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        Phone.connect(Phone.BSSID, true);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartupActivity.class.getName());
        final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        print(startup);

        Phone.runUntil(() -> startup.isFinishing(), 60000);
        KcbIntroActivity kcbIntro = Phone.open(KcbIntroActivity.class);
        print(kcbIntro);
        String clientId = kcbIntro.getIntent().getStringExtra("client_id");
        System.out.println("client_id: " + clientId);
        System.out.println("stand-in server, registered clients: " + server.registrations);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(Phone.texts(activity));
    }
}
