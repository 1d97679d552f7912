package kr.torvavik.phantom.lib.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * PolicyMessenger object receives the defined policy that is retrieved from the server
 * - /policy URI
 * 
 */
public class PolicyMessenger extends Messenger {

	/**
	 * Public, unlike the uri constants of the other messengers.
	 */
	public static final String uri = "/policy";
	
	/**
	 * Instantiate PolicyMessenger object for HTTPS request
	 * 
	 * @param host
	 * @param port
	 */
	public PolicyMessenger(String host, int port) {
		// This is the only constructor. Pass 0 or less to leave the port out of the URL.
		super(host, port, uri);
	}

	@Override
	public PolicyResponse send(Request request) throws Exception {
		return parseResponse(get(convertRequestToParam(request)));
	}

	/**
	 * Convert request to param format
	 * 
	 * @param request
	 */
	@Override
	protected String convertRequestToParam(Request request) throws UnsupportedEncodingException {
		// Sent by GET as ?request= and the URL-encoded {"policy":{...}} after the /policy path.
		return "request=" + URLEncoder.encode(request.toJSONString(), "UTF-8");
	}

	/**
	 * Convert response (JSON-formatted string) to JSON object
	 * 
	 * @param responseString response message from server as a JSON String
	 * @return PolicyResponse object which is the result of request
	 * @throws Exception
	 */
	@Override
	protected PolicyResponse parseResponse(String responseString) throws Exception {
		PolicyResponse response = new PolicyResponse();
		response.fromJSONString(responseString);
		return response;
	}

}
