/*
 * Exercises the library's client calls directly against StandInServer, with no activity involved:
 * server reachability, plain and TLS downloads, client registration, policy fetching and parsing,
 * and address classification. Each test checks answers field by field, so any change in the
 * server's replies or in the library's parsing shows up here as a failed assertion.
 */
package kr.torvavik.phantom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import kr.torvavik.phantom.lib.Message.Messenger;
import kr.torvavik.phantom.lib.Message.PolicyMessenger;
import kr.torvavik.phantom.lib.Message.PolicyRequest;
import kr.torvavik.phantom.lib.Message.PolicyResponse;
import kr.torvavik.phantom.lib.Message.RegistrationResponse;
import kr.torvavik.phantom.lib.collector.RouteCollector;
import kr.torvavik.phantom.lib.factor.Location;
import kr.torvavik.phantom.lib.factor.Network;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;
import kr.torvavik.phantom.lib.util.ClientRegistration;
import kr.torvavik.phantom.lib.util.InstantHttpDownloader;
import kr.torvavik.phantom.lib.util.InstantHttpsDownloader;
import standin.StandInServer;

/** The library's calls that work without the app. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so the localhost calls below find the server answering.
        StandInServer.start();
    }

    @Test
    public void serverAvailabilityAndDownloads() throws Exception {
        assertTrue(Messenger.isServerAvailable("localhost"));
        // With the extra argument 1 the same host must be reported unavailable, so the check
        // cannot pass by answering true for any name.
        assertFalse(Messenger.isServerAvailable("localhost", 1));

        // A whole page fetched over TLS must come back intact, ending with its closing html tag
        // and a newline.
        assertTrue(new InstantHttpsDownloader().download("https://www.naver.com/").endsWith("</html>\n"));
        assertEquals("0\n", new InstantHttpDownloader().download(
                "http://report.example/interface/rougeAdd.php?deviceID=lib&bssid=x&latitude=1.0&longitude=2.0"));
        // A request the server rejects surfaces as an IOException whose message joins status code
        // and reason with a colon, here 400 and Bad Request.
        try {
            new InstantHttpsDownloader().download("https://localhost/policy?request=not-json");
            fail();
        } catch (IOException e) {
            assertEquals("400:Bad Request", e.getMessage());
        }
    }

    @Test
    public void registrationAnswersContractsOrRefuses() throws Exception {
        RegistrationResponse registered = new ClientRegistration("localhost", 443).register("lib-client", "1.0-1");
        assertTrue(registered.isOk());
        // The contracts come back in order; index 2 is the third contract, whose title is pinned.
        assertEquals("개인정보 수집 및 이용", registered.getContracts().get(2).getTitle());

        // An empty client id is refused, yet the refused answer still gives an empty contract list
        // that can be read without a null check.
        RegistrationResponse refused = new ClientRegistration("localhost", 443).register("", "1.0-1");
        assertFalse(refused.isOk());
        assertTrue(refused.getContracts().isEmpty());
    }

    @Test
    public void policyParsesEveryItemAndFailsOnAMissingOne() throws Exception {
        Network network = new Network();
        network.setIp("192.168.0.23");
        network.setGateway("192.168.0.1");
        WifiConnectivity wifiConnectivity = new WifiConnectivity();
        wifiConnectivity.setSSID("Cafe & Co");
        // The request bundles client id, version, Phone's coordinates and the network and Wi-Fi
        // facts set above; the answer exposes a sub-policy object for each detection item checked
        // below.
        PolicyResponse policy = new PolicyMessenger("localhost", 443).send(new PolicyRequest("lib-client", "1.0-1",
                new Location(Phone.LATITUDE, Phone.LONGITUDE), network, wifiConnectivity));

        assertEquals(1, policy.getGeneralEvaluatorPolicy().getPolicyID());
        assertEquals(70, policy.getGeneralEvaluatorPolicy().getCritical());
        assertEquals(70, policy.getDuplicateSSIDPolicy().getPoint());
        assertEquals("company.example", policy.getRouteComparisonPolicy().getDestination());
        assertEquals("", policy.getRouteComparisonPolicy().getRoute());
        assertEquals(90, policy.getTrustedSSLConnectionPolicy().getPoint());
        assertEquals("kbstar.com", policy.getTrustedSSLConnectionPolicy().getHost());
        assertEquals("https://www.google.com/", policy.getAlteredWebpagePolicy().getPageUrl());
        assertEquals("https://wifi-check.example/phWifi/urlReqAND.php", policy.getUrlFollowingPolicy().getUrl());
        assertEquals(100, policy.getArpSpoofingPolicy().getPoint());

        // Here detection_items holds duplicate_ssid alone, and fromJSONString is expected to throw
        // NullPointerException on it.
        try {
            new PolicyResponse().fromJSONString("{\"response\":{\"policy\":{\"id\":1,\"critical\":70,\"update\":1,"
                    + "\"period\":1,\"detection_items\":{\"duplicate_ssid\":{\"point\":70}}}}}");
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void privateAndPublicAddresses() {
        assertTrue(RouteCollector.isPrivate("10.19.38.89"));
        assertTrue(RouteCollector.isPrivate("172.31.255.1"));
        assertFalse(RouteCollector.isPrivate("172.32.0.1"));
        assertTrue(RouteCollector.isPrivate("192.168.0.1"));
        // isPublic accepts both a dotted string and a long form of the address.
        assertTrue(RouteCollector.isPublic("203.0.113.10"));
        assertTrue(RouteCollector.isPublic(0x7f000001L));
    }
}
