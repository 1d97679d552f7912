package kr.torvavik.phantom.lib.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * DetectedLocationsMessenger sends the information of location hearing
 * 
 *  /detected_locations AGENT - SERVER API
 */
public class DetectedLocationsMessenger extends Messenger {
	private static final String uri = "/detected_locations";

	/**
	 * Instantiate DetectedLocationsMessenger with host and port  
	 * @param host
	 * @param port
	 */
	public DetectedLocationsMessenger(String host, int port) {
		super(host, port, uri);
	}

	/**
	 * Instantiate DetectedLocationsMessenger (with default port - 443, if host type is FQDN)
	 * @param host
	 */
	public DetectedLocationsMessenger(String host) {
		super(host, 0, uri);
	}

	/**
	 * Send the information of location hearing
	 * @param request is subclass of Request (DetectedLocationsRequest)
	 * @return response is subclass of Response (DetectedLocationsResponse)
	 * @throws Exception
	 */
	@Override
	public DetectedLocationsResponse send(Request request) throws Exception {
		// Sent as GET, so the parameter string becomes the URL query, unlike the POST body used by
		// AgreementMessenger.
		return parseResponse(get(convertRequestToParam(request)));
	}

	/**
	 * Convert Request object to a String
	 * @param request
	 */
	@Override
	protected String convertRequestToParam(Request request) throws UnsupportedEncodingException {
		// Messenger.get adds the '?', giving
		// .../detected_locations?request= and the URL-encoded {"detected_locations":...}.
		return "request=" + URLEncoder.encode(request.toJSONString(), "UTF-8");
	}

	/**
	 * Parse DetectedLocationsResponse to Message.DetectedLocationsResponse
	 * @param responseString response message from server as a JSON String
	 * @return Message.DetectedLocationsResponse
	 * @throws Exception
	 */
	@Override
	protected DetectedLocationsResponse parseResponse(String responseString) throws Exception {
		DetectedLocationsResponse response = new DetectedLocationsResponse();
		response.fromJSONString(responseString);
		return response;
	}
}
