package kr.torvavik.phantom.lib.Message;

/**
 * Posts a KcbNumRequest to the registration_num path.
 */
public class KcbNumMessenger extends Messenger {
	/**
	 * Built from KcbNumResponse.REGISTRATION, giving "/registration_num", so the path and the
	 * response key change together.
	 */
	private static final String uri = "/" + KcbNumResponse.REGISTRATION;

	/**
	 * Instantiate KcbNumMessenger with host and port  
	 * @param host
	 * @param port
	 */
	public KcbNumMessenger(String host, int port) {
		super(host, port, uri);
	}

	/**
	 * Instantiate KcbNumMessenger (with default port - 443, if host type is FQDN)
	 * @param host
	 */
	public KcbNumMessenger(String host) {
		// Port 0 leaves the port out of the URL.
		super(host, 0, uri);
	}

	/**
	 * Send the request of KCB number
	 * @param request is subclass of Request (KcbNumRequest)
	 * @return response is subclass of Response (KcbNumResponse)
	 * @throws Exception
	 */
	@Override
	public KcbNumResponse send(Request request) throws Exception {
		// Sent as a POST body. The reply is parsed into a KcbNumResponse with its contract map.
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
	 * Parse KcbNumResponse to Message.KcbNumResponse
	 * @param responseString response message from server as a JSON String
	 * @return Message.KcbNumResponse
	 * @throws Exception
	 */
	@Override
	protected KcbNumResponse parseResponse(String responseString) throws Exception {
		KcbNumResponse response = new KcbNumResponse();
		response.fromJSONString(responseString);
		return response;
	}

}
