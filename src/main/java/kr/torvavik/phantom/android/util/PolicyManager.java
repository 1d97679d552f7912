/*
 * Fetches detection policies from a policy server and holds them in one shared instance for the
 * rest of the app. A caller first gives the address with setServer, then calls setPolicy.
 * setPolicy sends one request built from the client id, version, location, network and Wi-Fi
 * state, then stores the eight policies from the response. The getters hand out those stored
 * policies. reset swaps in a blank instance, which drops both the server settings and the
 * policies.
 */
package kr.torvavik.phantom.android.util;

import java.util.concurrent.locks.ReentrantLock;

import kr.torvavik.phantom.lib.Message.PolicyMessenger;
import kr.torvavik.phantom.lib.Message.PolicyRequest;
import kr.torvavik.phantom.lib.Message.PolicyResponse;
import kr.torvavik.phantom.lib.detection.policy.ARPSpoofingPolicy;
import kr.torvavik.phantom.lib.detection.policy.AlteredWebpagePolicy;
import kr.torvavik.phantom.lib.detection.policy.AuthenticatedAssocPolicy;
import kr.torvavik.phantom.lib.detection.policy.DuplicateSSIDPolicy;
import kr.torvavik.phantom.lib.detection.policy.GeneralEvaluatorPolicy;
import kr.torvavik.phantom.lib.detection.policy.RouteComparisonPolicy;
import kr.torvavik.phantom.lib.detection.policy.TrustedSSLConnectionPolicy;
import kr.torvavik.phantom.lib.detection.policy.URLFollowingPolicy;
import kr.torvavik.phantom.lib.factor.Location;
import kr.torvavik.phantom.lib.factor.Network;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class PolicyManager {

    /**
     * Null until the first getInstance or reset; both assign it while holding singleInstanceLock.
     */
    private static PolicyManager singleInstance;
    private static ReentrantLock singleInstanceLock = new ReentrantLock();

    private GeneralEvaluatorPolicy generalEvaluatorPolicy;
    private DuplicateSSIDPolicy duplicateSSIDPolicy;
    private AuthenticatedAssocPolicy authenticatedAssocPolicy;
    private RouteComparisonPolicy routeComparisonPolicy;
    private TrustedSSLConnectionPolicy trustedSSLConnectionPolicy;
    private AlteredWebpagePolicy alteredWebpagePolicy;
    private URLFollowingPolicy urlFollowingPolicy;
    private ARPSpoofingPolicy arpSpoofingPolicy;

    /**
     * Package-private fields, null and 0 until setServer runs. setPolicy builds its messenger from
     * whatever they hold at the time of the call.
     */
    String server;
    int port;

    /**********************************************************************************************
     * Static methods
     *********************************************************************************************/

    public static PolicyManager getInstance() {
        // Creation is serialized with reset() through the same lock.
        singleInstanceLock.lock();
        if (singleInstance == null) {
            singleInstance = new PolicyManager();
        }
        singleInstanceLock.unlock();

        return singleInstance;
    }

    /**
     * Unlike getInstance, this always builds a new instance. Callers that kept the old reference
     * still see its server and policies, while later getInstance calls see empty ones.
     */
    public static void reset() {
        singleInstanceLock.lock();
        singleInstance = new PolicyManager();
        singleInstanceLock.unlock();
    }

    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/

    private PolicyManager() {

    }

    /**********************************************************************************************
     * Public methods
     *********************************************************************************************/

    public void setServer(String server, int port) {
        this.server = server;
        this.port = port;
    }

    /**
     * Throws whatever the messenger or request raises. The send happens before any setter runs, so
     * a failed call leaves all previously stored policies unchanged.
     */
    public void setPolicy(String client_id, String version,Location location, Network network, WifiConnectivity wifi_connectivity) throws Exception {
        // A new messenger is made on each call, so a setServer between calls takes effect on the
        // next setPolicy.
        PolicyMessenger policyMessenger = new PolicyMessenger(server, port);

        PolicyRequest policyRequest = new PolicyRequest(client_id, version, location, network, wifi_connectivity);
        PolicyResponse policyResponse = policyMessenger.send(policyRequest);

        System.out.println("정책요청3 = " + policyRequest);

        // All eight values come from the same server answer, and whatever the response returns,
        // including null, replaces the stored value.
        setGeneralEvaluatorPolicy(policyResponse.getGeneralEvaluatorPolicy());
        setDuplicateSSIDPolicy(policyResponse.getDuplicateSSIDPolicy());
        setAuthenticatedAssocPolicy(policyResponse.getAuthenticatedAssocPolicy());
        setRouteComparisonPolicy(policyResponse.getRouteComparisonPolicy());
        setTrustedSSLConnectionPolicy(policyResponse.getTrustedSSLConnectionPolicy());
        setAlteredWebpagePolicy(policyResponse.getAlteredWebpagePolicy());
        setUrlFollowingPolicy(policyResponse.getUrlFollowingPolicy());
        setArpSpoofingPolicy(policyResponse.getArpSpoofingPolicy());
    }

    /**
     * Null until setPolicy succeeds on this instance; the same holds for every getter below.
     */
    public GeneralEvaluatorPolicy getGeneralEvaluatorPolicy() {
        return generalEvaluatorPolicy;
    }

    /**
     * These setters are protected and the constructor is private, so apart from setPolicy only
     * code in this package can call them.
     */
    protected void setGeneralEvaluatorPolicy(GeneralEvaluatorPolicy general_evaluator_policy) {
        this.generalEvaluatorPolicy = general_evaluator_policy;
    }

    public DuplicateSSIDPolicy getDuplicateSSIDPolicy() {
        return duplicateSSIDPolicy;
    }

    protected void setDuplicateSSIDPolicy(DuplicateSSIDPolicy duplicate_ssid_policy) {
        this.duplicateSSIDPolicy = duplicate_ssid_policy;
    }

    public AuthenticatedAssocPolicy getAuthenticatedAssocPolicy() {
        return authenticatedAssocPolicy;
    }

    protected void setAuthenticatedAssocPolicy(AuthenticatedAssocPolicy authenticated_assoc_policy) {
        this.authenticatedAssocPolicy = authenticated_assoc_policy;
    }

    public RouteComparisonPolicy getRouteComparisonPolicy() {
        return routeComparisonPolicy;
    }

    protected  void setRouteComparisonPolicy(RouteComparisonPolicy route_comparison_policy) {
        this.routeComparisonPolicy = route_comparison_policy;
    }

    public TrustedSSLConnectionPolicy getTrustedSSLConnectionPolicy() {
        return trustedSSLConnectionPolicy;
    }

    protected void setTrustedSSLConnectionPolicy(TrustedSSLConnectionPolicy trusted_ssl_connection_policy) {
        this.trustedSSLConnectionPolicy = trusted_ssl_connection_policy;
    }

    public AlteredWebpagePolicy getAlteredWebpagePolicy() {
        return alteredWebpagePolicy;
    }

    protected void setAlteredWebpagePolicy(AlteredWebpagePolicy altered_webpage_policy) {
        this.alteredWebpagePolicy = altered_webpage_policy;
    }

    public URLFollowingPolicy getUrlFollowingPolicy() {
        return urlFollowingPolicy;
    }

    protected void setUrlFollowingPolicy(URLFollowingPolicy url_following_policy) {
        this.urlFollowingPolicy = url_following_policy;
    }

    public ARPSpoofingPolicy getArpSpoofingPolicy() {
        return arpSpoofingPolicy;
    }

    protected void setArpSpoofingPolicy(ARPSpoofingPolicy arp_spoofing_policy) {
        this.arpSpoofingPolicy = arp_spoofing_policy;
    }
}
