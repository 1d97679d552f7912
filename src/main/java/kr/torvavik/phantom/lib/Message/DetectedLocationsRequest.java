/*
 * Builds the query that DetectedLocationsMessenger URL-encodes and sends by GET: two locations,
 * each as a latitude and longitude pair, placed under detected_locations.range.
 */
package kr.torvavik.phantom.lib.Message;

import kr.torvavik.phantom.lib.factor.Location;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Request of detected locations
 * 
 *  {
 *  	"detected_locations": {
 *  		"range": [ LOCATION1, LOCATION2 ]
 *  	}
 *  }
 *  
 *  LOCATION = Location class
 *
 */
public class DetectedLocationsRequest extends Request {

	private Location location1;
	private Location location2;
	
	/**
	 * Instantiate DetectedLocationsRequest with two locations
	 * @param location1
	 * @param location2
	 */
	public DetectedLocationsRequest(Location location1, Location location2) {
		this.location1 = location1;
		this.location2 = location2;
	}

	/**
	 * Convert DetectedLocationsRequest to JSON String
	 */
	@Override
	public String toJSONString() {
		
		// location1 always comes first and location2 second, so the server sees them in
		// constructor order; both are read without a null check and must be set.
		JSONArray locations_array = new JSONArray();
		{
			JSONObject location1_object = new JSONObject();
			location1_object.put("latitude", location1.getLatitude());
			location1_object.put("longitude", location1.getLongitude());
			locations_array.add(location1_object);
			
			JSONObject location2_object = new JSONObject();
			location2_object.put("latitude", location2.getLatitude());
			location2_object.put("longitude", location2.getLongitude());
			locations_array.add(location2_object);
		}
		
		JSONObject range_object = new JSONObject();
		range_object.put("range", locations_array);
		
		JSONObject request_object = new JSONObject();
		// Unlike the posted requests, there is no outer "request" wrapper here, because the
		// messenger itself prefixes request= to the encoded string.
		request_object.put("detected_locations", range_object);
		
		return request_object.toJSONString();
	}


}
