package kr.torvavik.phantom.lib.Message;

import org.json.simple.JSONObject;

/**
 * Request message of detection result
 * 
 *  {
 *  	"request": {
 *  		"detection_result": {
 *  			"raptor_id": "KEY_STORE_ID",
 *  			"policy_id": POLICY_ID,
 *  			"location": LOCATION,
 *  			"result": {
 *  				"is_safe": SAFE,
 *  				"duplicate_ssid": { "score": SCORE },
 *  				"authenticated_assoc": { "score": SCORE },
 *  				"route_diff": { "score": SCORE, "route": ROUTE },
 *  				"trusted_ssl": { "score": SCORE },
 *  				"altered_webpage": { "score": SCORE },
 *  				"url_following": { "score": SCORE },
 *  				"arp_spoofing": { "score": SCORE }
 *  			}
 *  		}
 *  	}
 *  }
 * 
 * KEY_STORE_ID = raptor id - String
 * POLICY_ID = policy id - int 
 * LOCATION = location (lat, lon)
 * SAFE = safety - boolean
 * SCORE = test result score - int
 * ROUTE = collected route
 */
public class DetectionResultRequest extends Request {
	private DetectionResult detectionResult;
		
	/**
	 * @param detectionResult ... detection result of raptor
	 */
	public DetectionResultRequest(DetectionResult detectionResult) {
		this.detectionResult = detectionResult;
	}
	
	@Override
	public String toJSONString() {
		// The location must be set, or this throws NullPointerException before any score is read.
		JSONObject location_object = new JSONObject();
		location_object.put("latitude", detectionResult.getLocation().getLatitude());
		location_object.put("longitude", detectionResult.getLocation().getLongitude());
		
		JSONObject duplicate_ssid_object = new JSONObject();
		// A test whose getScore throws IllegalStateException is sent with score 0, so the server
		// gets all seven items every time. Only that exception is caught.
		int score = 0;
		try {
			score = detectionResult.getDuplicateSSID().getScore();
		}
		catch (IllegalStateException e) {
			// No result of the test
		}
		duplicate_ssid_object.put("score", score);
		
		JSONObject authenticated_assoc_object = new JSONObject();
		// Reset before every item, so a score from the previous item never carries into one whose
		// getScore throws.
		score = 0; 
		try {
			score = detectionResult.getAuthenticatedAssoc().getScore();
		}
		catch (IllegalStateException e) {
			// No result of the test
		}
		authenticated_assoc_object.put("score", score);

		JSONObject route_diff_object = new JSONObject();
		score = 0; 
		try {
			score = detectionResult.getRouteComparison().getScore();
		}
		catch (IllegalStateException e) {
			// No result of the test
		}
		route_diff_object.put("score", score);

		// Any failure reading the route, including a null collector, is printed and swallowed.
		// route_diff is then sent with only its score key.
		try {
			route_diff_object.put("route", detectionResult.getRouteComparison().getRouteCollector().getRoute());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONObject trusted_ssl_object = new JSONObject();
		score = 0; 
		try {
			score = detectionResult.getTrustedSSLConnection().getScore();
		}
		catch (IllegalStateException e) {
			// No result of the test
		}
		trusted_ssl_object.put("score", score);

		JSONObject altered_webpage_object = new JSONObject();
		score = 0; 
		try {
			score = detectionResult.getAlteredWebpage().getScore();
		}
		catch (IllegalStateException e) {
			// No result of the test
		}
		altered_webpage_object.put("score", score);

		JSONObject url_following_object = new JSONObject();
		score = 0; 
		try {
			score = detectionResult.getUrlFollowing().getScore();
		}
		catch (IllegalStateException e) {
			// No result of the test
		}
		url_following_object.put("score", score);

		JSONObject arp_spoofing_object = new JSONObject();
		score = 0; 
		try {
			score = detectionResult.getArpSpoofing().getScore();
		}
		catch (IllegalStateException e) {
			// No result of the test
		}
		arp_spoofing_object.put("score", score);
		
		JSONObject result_object = new JSONObject();
		result_object.put("is_safe", detectionResult.isSafe());
		result_object.put("duplicate_ssid", duplicate_ssid_object);
		result_object.put("authenticated_assoc", authenticated_assoc_object);
		result_object.put("route_diff", route_diff_object);
		result_object.put("trusted_ssl", trusted_ssl_object);
		result_object.put("altered_webpage", altered_webpage_object);
		result_object.put("url_following", url_following_object);
		result_object.put("arp_spoofing", arp_spoofing_object);
		
		JSONObject detection_result_object = new JSONObject();
		detection_result_object.put("raptor_id", detectionResult.getRaptorId());
		// policy_id is an int and is 0 if setPolicyId was never called.
		detection_result_object.put("policy_id", detectionResult.getPolicyId());
		detection_result_object.put("location", location_object);
		detection_result_object.put("result", result_object);
		
		JSONObject request_body_object = new JSONObject();
		request_body_object.put("detection_result", detection_result_object);
		
		// The result is wrapped as {"request":{"detection_result":{...}}}, e.g. a test with no
		// result appears as "trusted_ssl":{"score":0}.
		JSONObject request_object = new JSONObject();
		request_object.put("request", request_body_object);
		
		return request_object.toJSONString();
	}
}
