package kr.torvavik.phantom.lib.Message;

import kr.torvavik.phantom.lib.detection.item.ARPSpoofing;
import kr.torvavik.phantom.lib.detection.item.AlteredWebpage;
import kr.torvavik.phantom.lib.detection.item.AuthenticatedAssoc;
import kr.torvavik.phantom.lib.detection.item.DuplicateSSID;
import kr.torvavik.phantom.lib.detection.item.RouteComparison;
import kr.torvavik.phantom.lib.detection.item.TrustedSSLConnection;
import kr.torvavik.phantom.lib.detection.item.URLFollowing;
import kr.torvavik.phantom.lib.factor.Location;

/**
 * Detection Result 
 *
 */
public class DetectionResult {
	/**
	 * Mutable holder filled through setters and read by DetectionResultRequest. Unset fields keep
	 * Java defaults: null objects, policy_id 0, safe false.
	 */
	private String raptor_id;
	private int policy_id;
	private Location location;
	
	private boolean safe;
	private boolean safeCheck;
	private DuplicateSSID duplicateSSID;
	private AuthenticatedAssoc authenticatedAssoc;
	private RouteComparison routeComparison;
	private TrustedSSLConnection trustedSSLConnection;
	private AlteredWebpage alteredWebpage;
	private URLFollowing urlFollowing;
	private ARPSpoofing arpSpoofing;

	/**
	 * Create DetectionResult without parameter (for using setter method)
	 */
	public DetectionResult() {}
	
	/**
	 * @param raptor_id KCB raptor id
	 */
	public void setRaptorId(String raptor_id) {
		// Sent as raptor_id. It stays null if never set.
		this.raptor_id = raptor_id;
	}
	
	/**
	 * @param policy_id policy id (int) from received policy 
	 */
	public void setPolicyId(int policy_id) {
		// Sent as policy_id. 0 is sent if this is never called.
		this.policy_id = policy_id;
	}
	
	/**
	 * @param location location where detected the test cases
	 */
	public void setLocation(Location location) {
		// Must be set before DetectionResultRequest.toJSONString, which reads latitude and
		// longitude from it without a null check.
		this.location = location;
	}
	/**
	 * @param safe the result of security
	 */
	public void setSafe(boolean safe) {
		// Sent as result.is_safe. Nothing here derives it from the item scores.
		this.safe = safe;
	}
	/**
	 * @param duplicateSSID the result (score) of DuplicateSSID test
	 */
	public void setDuplicateSSID(DuplicateSSID duplicateSSID) {
		// All seven test-item setters must receive non-null items before serialization. The
		// request catches only IllegalStateException from getScore, so a null item throws
		// NullPointerException.
		this.duplicateSSID = duplicateSSID;
	}
	/**
	 * @param authenticatedAssoc the result (score) of AuthenticatedAssoc test
	 */
	public void setAuthenticatedAssoc(AuthenticatedAssoc authenticatedAssoc) {
		this.authenticatedAssoc = authenticatedAssoc;
	}
	/**
	 * @param routeComparison the result (score) of RouteComparison test
	 */
	public void setRouteComparison(RouteComparison routeComparison) {
		// This item also supplies the route through getRouteCollector, which is read separately
		// from the score.
		this.routeComparison = routeComparison;
	}
	
	/**
	 * @param trustedSSLConnection the result (score) of TrustedSSLConnection test
	 */
	public void setTrustedSSLConnection(TrustedSSLConnection trustedSSLConnection) {
		this.trustedSSLConnection = trustedSSLConnection;
	}

	/**
	 * @param alteredWebpage the result (score) of AlteredWebpage test
	 */
	public void setAlteredWebpage(AlteredWebpage alteredWebpage) {
		this.alteredWebpage = alteredWebpage;
	}

	/**
	 * @param urlFollowing the result (score) of URLFollowing test
	 */
	public void setUrlFollowing(URLFollowing urlFollowing) {
		this.urlFollowing = urlFollowing;
	}
	/**
	 * @param arpSpoofing the result (score) of ARPSpoofing test
	 */
	public void setArpSpoofing(ARPSpoofing arpSpoofing) {
		this.arpSpoofing = arpSpoofing;
	}

	
	/**
	 * @return KCB Raptor id
	 */
	public String getRaptorId() {
		return raptor_id;
	}
	
	/**
	 * @return policy id (int)
	 */
	public int getPolicyId() {
		return policy_id;
	}
	
	/**
	 * @return location where Raptor detected the test cases
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @return the result of security
	 */
	public boolean isSafe() {
		return safe;
	}

	/**
	 * @return the result of safe check
	 */
	public boolean safeCheck() {
		return safeCheck;
	}
	
	/**
	 * @return the result (score) of DuplicateSSID test
	 */
	public DuplicateSSID getDuplicateSSID() {
		return duplicateSSID;
	}

	/**
	 * @return the result (score) of AuthenticatedAssoc test
 	 */	
	public AuthenticatedAssoc getAuthenticatedAssoc() {
		return authenticatedAssoc;
	}

	/**
	 * @return the result (score) of RouteComparison test
	 */
	public RouteComparison getRouteComparison() {
		return routeComparison;
	}

	/**
	 * @return the result (score) of TrustedSSLConnection test
	 */
	public TrustedSSLConnection getTrustedSSLConnection() {
		return trustedSSLConnection;
	}

	/**
	 * @return the result (score) of AlteredWebpage test
	 */
	public AlteredWebpage getAlteredWebpage() {
		return alteredWebpage;
	}

	/**
	 * @return the result (score) of URLFollowing test
	 */
	public URLFollowing getUrlFollowing() {
		return urlFollowing;
	}

	/**
	 * @return the result (score) of ARPSpoofing test
	 */		
	public ARPSpoofing getArpSpoofing() {
		return arpSpoofing;
	}
}
