package kr.torvavik.phantom.lib.Message;

/**
 * DetectionResultMessenger sends the information of detection result
 *  
 * /detection_result AGENT - SERVER API
 */
public class DetectionResultMessenger extends Messenger {
	private static final String uri = "/detection_result";

	/**
	 * Instantiate DetectionResultMessenger with IP and PORT
	 * @param host IP
	 * @param port Port
	 */
	public DetectionResultMessenger(String host, int port) {
		// A positive port is added to the URL. A port of zero or less is left out.
		super(host, port, uri);
	}

	/**
	 * Instantiate DetectionResultMessenger (with default port - 443, if host type is FQDN)
	 * @param host IP
	 */
	public DetectionResultMessenger(String host) {
		super(host, 0, uri);
	}

	/**
	 * Send the request of detection result
	 * @param request is subclass of Request (DetectionResultRequest)
	 * @return response is subclass of Response (DetectionResultResponse)
	 * @throws Exception
	 */
	@Override
	public DetectionResultResponse send(Request request) throws Exception {
		// Posts the JSON body. parseResponse throws if the reply is not valid JSON.
		return parseResponse(post(convertRequestToParam(request)));
	}

	/**
	 * Convert Request object to a String
	 * @param request
	 */
	@Override
	protected String convertRequestToParam(Request request) {
		return request.toJSONString();
	}

	/**
	 * Parse DetectionResultResponse to Message.DetectionResultResponse
	 * @param responseString response message from server as a JSON String
	 * @return Message.DetectionResultResponse
	 * @throws Exception
	 */
	@Override
	protected DetectionResultResponse parseResponse(String responseString) throws Exception {
		DetectionResultResponse response = new DetectionResultResponse();
		response.fromJSONString(responseString);
		return response;
	}

}
