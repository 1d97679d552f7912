package kr.torvavik.phantom.lib.Message;

/**
 * Messenger for Agreement message
 * (/agreement URI)
 *
 */
public class AgreementMessenger extends Messenger {
	private static final String uri = "/agreement";

	/**
	 * Instantiate AgreementMessenger
	 * @param host
	 * @param port
	 */
	public AgreementMessenger(String host, int port) {
		// Messenger adds a positive port to the URL. A port of zero or less is left out.
		super(host, port, uri);
	}

	/**
	 * Instantiate AgreementMessenger (with default port - 443, if host type is FQDN)
	 * @param host
	 */
	public AgreementMessenger(String host) {
		super(host, 0, uri);
	}

	/**
	 * Send the request about agreement
	 * @param request is subclass of Request (AgreementRequest)
	 * @return response is subclass of Response (AgreementResponse)
	 * @throws Exception
	 */
	@Override
	public AgreementResponse send(Request request) throws Exception {
		// The JSON goes in the POST body. A reply that is not valid JSON makes parseResponse
		// throw.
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
	 * Parse AgreementResponse to Message.AgreementResponse
	 * @param responseString response message from server as a JSON String
	 * @return Message.AgreementResponse
	 * @throws Exception
	 */
	@Override
	protected AgreementResponse parseResponse(String responseString) throws Exception {
		AgreementResponse response = new AgreementResponse();
		response.fromJSONString(responseString);
		return response;
	}
}
