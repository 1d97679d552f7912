package kr.torvavik.phantom.lib.Message;

import kr.torvavik.phantom.lib.factor.Location;

/**
 * Detected location
 * It is for the response of DetectedLocationsMessenger.
 *
 */
public class DetectedLocation {

	/**
	 * DetectedLocationsResponse builds one of these for each entry of response.detected.locations.
	 * Values are stored as given, without checks.
	 */
	private String ssid;
	private String bssid;
	private Location location;

	/**
	 * Instantiate DetectedLocation by SSID, BSSID and Location 
	 * @param ssid
	 * @param bssid
	 * @param location
	 */
	public DetectedLocation(String ssid, String bssid, Location location) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.location = location;
	}

	/**
	 * @return String detected ssid
	 */
	public String getSsid() {
		return ssid;
	}

	/**
	 * @return String detected bssid 
	 */
	public String getBssid() {
		return bssid;
	}

	/**
	 * @return location instance of detected AP
	 */
	public Location getLocation() {
		return location;
	}
}
