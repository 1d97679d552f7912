package kr.torvavik.phantom.lib.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import kr.torvavik.phantom.lib.util.HttpsClient;

/**
 * Abstract Messenger
 *
 */
public abstract class Messenger extends HttpsClient {
	
	/**
	 * Check whether the web server is available or not
	 * @param host hostname of the web server
	 * @param port port of the web server
	 * @return boolean true iff the server is ok
	 */
	public static boolean isServerAvailable(String host, int port) {
		// Port 443 and any value outside 1..65535 are left out of the URL, so the default HTTPS
		// port is used.
		String url;
		if (port == 443 || port < 1 || port > 65535)
			url = "https://" + host;
		else
			url = "https://" + host + ":" + port;
		boolean result;
		// True means the connection opened, but the HTTP status is never read. Any exception,
		// including a handshake failure, is printed and gives false.
		try {
			HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			connection.disconnect();
			result = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Check whether the default HTTPS server (port 443) is available or not
	 * @param host hostname of the web server
	 * @return boolean true iff the server is ok
	 */
	public static boolean isServerAvailable(String host) {
		return isServerAvailable(host, 443);
	}

	/**
	 * Request URI
	 */
	private String request_uri;
	/**
	 * Request URL
	 */
	private String url; // 실제 접속할 URL
	
	/**
	 * Instantiate Messenger
	 * @param host
	 * @param port
	 * @param uri
	 */
	protected Messenger(String host, int port, String uri) {
		this.request_uri = uri;
		
		// URL 조합
		this.url = "https://" + host;
		if (port > 0)
			this.url += ":" + Integer.toString(port);
		this.url += request_uri;
	}
	
	/**
	 * Send object Request to server
	 * @param request parameter type is Request, which have various parameters depending on subclass
	 * @return Response object, which have various parameters depending on subclass
	 * @throws Exception
	 */
	public abstract Response send(Request request) throws Exception;
	/**
	 * Convert Request object to a String
	 * @param request
	 */
	protected abstract String convertRequestToParam(Request request) throws UnsupportedEncodingException;
	/**
	 * Parse responseString to Message.Response
	 * @param responseString response message from server as a JSON String
	 * @return Message.Response
	 * @throws Exception when unexpected response
	 */
	protected abstract Response parseResponse(String responseString) throws Exception;

	@Override
	protected void getHttpsConnection(URL url) throws IOException {
		super.getHttpsConnection(url);
		
		connection.setDoInput(true);
	}

	/**
	 * Send GET request
	 * @param params UTF-8 string of parameters
	 * @return string from server as JSON format
	 * @throws IOException
	 */
	protected String get(String params) throws IOException {		
		// Parameters and responses are printed to standard output.
		System.out.println(params);
		
		// GET 방식으로 데이터 전송	
		getHttpsConnection(new URL(url + "?" + params));
		setRequestMethodGET();	
		setAcceptJson();
		
		String response = request();
		System.out.println(response);
		
		return response;
	}
	
	/**
	 * Send POST request
	 * @param data a JSON string 
	 * @return string from server as JSON format
	 * @throws IOException
	 */
	protected String post(String data) throws IOException {
		System.out.println(data);
		
		// POST 방식으로 데이터 전송
		getHttpsConnection(new URL(url));
		// Keep this setup ahead of putJsonData, because HttpURLConnection rejects method and
		// header changes once it has connected.
		setRequestMethodPOST();
		setAcceptJson();
		putJsonData(data);
		
		String response = request();
		System.out.println(response);
		
		return response;
	}
	

}
