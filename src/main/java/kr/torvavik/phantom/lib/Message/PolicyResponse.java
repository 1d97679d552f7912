/*
 * Parses a server reply shaped as {"response":{"policy":{...}}} into eight detection policy
 * objects: one general evaluator policy plus seven per-item policies, each held in a field and
 * exposed through a getter. fromJSONString must run first, and until then each getter returns
 * null. Fields are assigned in parse order. A missing key, a wrong JSON type or malformed text
 * aborts the parse with an exception, and any fields assigned before that point keep their new
 * values.
 */
package kr.torvavik.phantom.lib.Message;

import kr.torvavik.phantom.lib.detection.policy.ARPSpoofingPolicy;
import kr.torvavik.phantom.lib.detection.policy.AlteredWebpagePolicy;
import kr.torvavik.phantom.lib.detection.policy.AuthenticatedAssocPolicy;
import kr.torvavik.phantom.lib.detection.policy.DuplicateSSIDPolicy;
import kr.torvavik.phantom.lib.detection.policy.GeneralEvaluatorPolicy;
import kr.torvavik.phantom.lib.detection.policy.RouteComparisonPolicy;
import kr.torvavik.phantom.lib.detection.policy.TrustedSSLConnectionPolicy;
import kr.torvavik.phantom.lib.detection.policy.URLFollowingPolicy;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PolicyResponse extends Response {
    private GeneralEvaluatorPolicy generalEvaluatorPolicy;
    private DuplicateSSIDPolicy duplicateSSIDPolicy;
    private AuthenticatedAssocPolicy authenticatedAssocPolicy;
    private RouteComparisonPolicy routeComparisonPolicy;
    private TrustedSSLConnectionPolicy trustedSSLConnectionPolicy;
    private AlteredWebpagePolicy alteredWebpagePolicy;
    private URLFollowingPolicy urlFollowingPolicy;
    private ARPSpoofingPolicy arpSpoofingPolicy;



    public GeneralEvaluatorPolicy getGeneralEvaluatorPolicy() {
        return generalEvaluatorPolicy;
    }

    public DuplicateSSIDPolicy getDuplicateSSIDPolicy() {
        return duplicateSSIDPolicy;
    }

    public AuthenticatedAssocPolicy getAuthenticatedAssocPolicy() {
        return authenticatedAssocPolicy;
    }

    public RouteComparisonPolicy getRouteComparisonPolicy() {
        return routeComparisonPolicy;
    }

    public TrustedSSLConnectionPolicy getTrustedSSLConnectionPolicy() {
        return trustedSSLConnectionPolicy;
    }

    public AlteredWebpagePolicy getAlteredWebpagePolicy() {
        return alteredWebpagePolicy;
    }

    public URLFollowingPolicy getUrlFollowingPolicy() {
        return urlFollowingPolicy;
    }

    public ARPSpoofingPolicy getArpSpoofingPolicy() {
        return arpSpoofingPolicy;
    }

    @Override
    public void fromJSONString(String jsonString) throws Exception {
        JSONParser jsonParser = new JSONParser();
        // The whole text is parsed at once, so malformed JSON throws the parser's ParseException
        // before any field changes.
        JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonString);
        // Both levels must be present: get throws NullPointerException if "response" or "policy"
        // is absent, and the cast throws ClassCastException if either is not a JSON object.
        JSONObject response_object = (JSONObject) get(jsonObject, RESPONSE);
        JSONObject policy_object = (JSONObject) get(response_object, "policy");

        //general policy parsing
        int policy_id = ((Long) get(policy_object, "id")).intValue();
        // json-simple yields integer JSON numbers as Long, so each value is cast to Long and
        // narrowed with intValue. A number with a fraction parses as Double and fails the cast,
        // and a value past the int range wraps, so 4294967297 becomes 1.
        int critical = ((Long) get(policy_object, "critical")).intValue();
        int update = ((Long) get(policy_object, "update")).intValue();
        int period = ((Long) get(policy_object, "period")).intValue();
        // GeneralEvaluatorPolicy takes id, critical, update and period in that order.
        generalEvaluatorPolicy = new GeneralEvaluatorPolicy(policy_id, critical, update, period);

        //individual actions policy parsing
        JSONObject detection_items_object = (JSONObject) get(policy_object, "detection_items");
        // Each detection item is a nested object under "detection_items", keyed by its name. Each
        // one carries an integer "point", which is passed as the first constructor argument of its
        // policy.
        JSONObject duplicate_ssid_object = (JSONObject) get(detection_items_object, "duplicate_ssid");
        int duplicate_ssid_point = ((Long) get(duplicate_ssid_object, "point")).intValue();
        duplicateSSIDPolicy = new DuplicateSSIDPolicy(duplicate_ssid_point);

        JSONObject authenticated_assoc_object = (JSONObject) get (detection_items_object, "authenticated_assoc");
        int authenticated_assoc_point = ((Long) get(authenticated_assoc_object, "point")).intValue();
        authenticatedAssocPolicy = new AuthenticatedAssocPolicy(authenticated_assoc_point);

        JSONObject route_diff_object = (JSONObject) get (detection_items_object, "route_diff");
        int route_diff_point = ((Long) route_diff_object.get("point")).intValue();
        String destination = (String)get(route_diff_object, "destination");
        String route = (String)get(route_diff_object, "route");
        // RouteComparisonPolicy receives point, destination and route in that order; destination
        // and route must be JSON strings or the casts throw ClassCastException.
        routeComparisonPolicy = new RouteComparisonPolicy(route_diff_point, destination, route);

        JSONObject trusted_ssl_object = (JSONObject) get (detection_items_object, "trusted_ssl");
        int trusted_ssl_point = ((Long) trusted_ssl_object.get("point")).intValue();
        String trusted_ssl_server = (String) trusted_ssl_object.get("server");
        trustedSSLConnectionPolicy = new TrustedSSLConnectionPolicy(trusted_ssl_point, trusted_ssl_server);

        JSONObject altered_webpage_object = (JSONObject) get (detection_items_object, "altered_webpage");
        int altered_webpage_point = ((Long) get(altered_webpage_object, "point")).intValue();
        // The altered webpage item requires page URL, public key, signature algorithm and
        // signature as strings, which are passed in that order after the point.
        String altered_webpage_url = (String)get(altered_webpage_object, "page_url");
        String altered_webpage_public_key = (String) get(altered_webpage_object, "public_key");
        String altered_webpage_signature_algorithm = (String) get(altered_webpage_object, "signature_algorithm");
        String altered_webpage_signature = (String) get(altered_webpage_object, "signature");

        alteredWebpagePolicy = new AlteredWebpagePolicy(altered_webpage_point,altered_webpage_url,altered_webpage_public_key,altered_webpage_signature_algorithm,altered_webpage_signature);

        JSONObject url_following_object = (JSONObject) get (detection_items_object, "url_following");
        int url_following_point = ((Long) get(url_following_object, "point")).intValue();
        String url_following_url = (String) get(url_following_object, "url");
        // is_followed must be a JSON true or false: json-simple gives a Boolean, which the cast
        // unboxes, while a string such as "true" fails with ClassCastException.
        boolean url_following_is_followed = (boolean) get(url_following_object, "is_followed");
        urlFollowingPolicy = new URLFollowingPolicy(url_following_point, url_following_url, url_following_is_followed);

        // ARP spoofing is the last item parsed, and only its point is read.
        JSONObject arp_spoofing_object = (JSONObject) get(detection_items_object, "arp_spoofing");
        int arp_spoofing_point = ((Long) get(arp_spoofing_object, "point")).intValue();
        arpSpoofingPolicy = new ARPSpoofingPolicy(arp_spoofing_point);

    }
}
