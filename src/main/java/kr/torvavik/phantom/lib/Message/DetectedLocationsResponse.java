/*
 * Parses the /detected_locations reply by walking response, detected and its locations array,
 * turning each entry into a DetectedLocation that pairs the SSID and BSSID with a Location built
 * from its coordinates.
 */
package kr.torvavik.phantom.lib.Message;

import java.util.ArrayList;
import java.util.Iterator;

import kr.torvavik.phantom.lib.factor.Location;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Response of detected locations
 * 
 * {
 * 		"response": {
 * 			"detected": {
 * 				"locations": [
 * 					{ "ssid": SSID, "bssid": BSSID , "latitude":LAT, "longitude":LONG }, ...
 *				]
 *			}
 * 		}
 * }
 *
 */
public class DetectedLocationsResponse extends Response {

	private ArrayList<DetectedLocation> locations;
	
	public DetectedLocationsResponse() {
	}

	@Override
	public void fromJSONString(String jsonString) throws Exception {
		JSONParser jsonParser = new JSONParser();
		// 문자열을 JSON 으로 파싱	
		JSONObject json_object = (JSONObject) jsonParser.parse(jsonString);
		// response 오프젝트 파싱
		JSONObject response_object = (JSONObject) get(json_object, "response");
		// detected 오브젝트 파싱
		JSONObject detected_object = (JSONObject) get(response_object, "detected");
		// 결과값 읽어오기
		JSONArray location_object_array = (JSONArray) get(detected_object, "locations");
		
		// A new list is made on each call, so parsing again replaces earlier results; an empty
		// array gives an empty list, and getLocations returns null before any parse.
		locations = new ArrayList<DetectedLocation> ();
		Iterator<JSONObject> iterator = location_object_array.iterator();
		while (iterator.hasNext()) {
			JSONObject location_object = iterator.next();
			
			// json-simple yields Double only for numbers written with a fraction or exponent; a
			// whole-number coordinate arrives as Long and this cast throws ClassCastException.
			double latitude = (double) get(location_object, "latitude");
			double longitude = (double) get(location_object, "longitude");
			String ssid = (String) get(location_object, "ssid");
			String bssid = (String) get(location_object, "bssid");

			Location location = new Location(latitude, longitude);
			DetectedLocation detectedLocation = new DetectedLocation(ssid, bssid, location);
			locations.add(detectedLocation);
		}

	}
	
	public ArrayList<DetectedLocation> getLocations() {
		return locations;
	}

}
