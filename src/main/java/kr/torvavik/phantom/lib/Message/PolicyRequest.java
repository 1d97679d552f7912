package kr.torvavik.phantom.lib.Message;

import kr.torvavik.phantom.lib.factor.Location;
import kr.torvavik.phantom.lib.factor.Network;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

import org.json.simple.JSONObject;

/**
 * Request message for policy information
 *
 * {
 *   "policy": {
 *     "raptor_id": "KEYSTORE_ID",
 *     "raptor_version": "APP_VERSION",
 *     "location": {
 *       "latitude": LATITUDE,
 *       "longitude": LONGITUDE
 *     },
 *     "ap": {
 *       "bssid": BSSID,
 *       "ssid": "SSID"
 *     },
 *     "network": {
 *       "gateway": "IP",
 *       "ip": "IP"
 *     }
 *   }
 * }
 * 
 * KEYSTORE_ID = raptor id - String
 * APP_VERSION = raptor version - String
 * 
 *
 */
public class PolicyRequest extends Request {
	/**
	 * Both strings are sent as given. A null value is written as JSON null.
	 */
	private String raptor_id, raptor_version;

	/**
	 * location, network and wifiConnectivity must all be non-null, because toJSONString reads each
	 * one without a check.
	 */
	private Location location;
	private Network network;
	private WifiConnectivity wifiConnectivity;


	/**
	 * @param raptor_id = KEYSTORE ID
	 * @param raptor_version = application or raptor version
	 * @param location = current location information
	 * @param network = current network information
	 * @param wifiConnectivity = current wifiConnectivity information
	 */
	public PolicyRequest (String raptor_id, String raptor_version, Location location,
			Network network, WifiConnectivity wifiConnectivity) {
		this.raptor_id = raptor_id;
		this.raptor_version = raptor_version;
		this.location = location;
		this.network = network; 
		this.wifiConnectivity = wifiConnectivity;
	}


	@Override
	public String toJSONString() {
		try {
			JSONObject location_object = new JSONObject();
			location_object.put("latitude", location.getLatitude());
			location_object.put("longitude", location.getLongitude());

			// The bssid and ssid come from wifiConnectivity, not from network.
			JSONObject ap_object = new JSONObject();
			ap_object.put("bssid", wifiConnectivity.getBSSID());
			ap_object.put("ssid", wifiConnectivity.getSSID());

			JSONObject network_object = new JSONObject();
			network_object.put("gateway", network.getGateway());
			network_object.put("ip", network.getIp());

			JSONObject policy_object = new JSONObject();
			policy_object.put("raptor_id", raptor_id);
			policy_object.put("raptor_version", raptor_version);
			policy_object.put("location", location_object);
			policy_object.put("ap", ap_object);
			policy_object.put("network", network_object);

			// The top-level key is "policy" with no "request" wrapper, e.g.
			// {"policy":{"raptor_id":"...","location":{"latitude":37.5,"longitude":127.0},"ap":{...},"network":{...}}}.
			// Key order is not fixed because JSONObject is a HashMap.
			JSONObject request_object = new JSONObject();
			request_object.put("policy", policy_object);

			return request_object.toJSONString();
		} catch (Exception e) {
			throw e;
		}
	}

}
