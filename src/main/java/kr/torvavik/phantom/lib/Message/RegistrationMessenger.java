/*
 * Sends a registration request to the "/registration" path through the inherited post call and
 * turns the reply text into a RegistrationResponse.
 */
package kr.torvavik.phantom.lib.Message;

public class RegistrationMessenger extends Messenger {
    private static final String uri="/registration";

    public RegistrationMessenger(String host, int port) {
        super(host, port, uri);
    }

    public RegistrationMessenger(String host) {
        // This constructor passes 0 as the port to the Messenger constructor.
        super(host, 0, uri);
    }

    @Override
    public RegistrationResponse send(Request request) throws Exception {
        return parseResponse(post(convertRequestToParam(request)));
    }

    /**
     * Does exactly what send does: the request is serialized with toJSONString, posted, then
     * parsed.
     */
    public RegistrationResponse sendNum(Request request) throws Exception {
        return parseResponse(post(convertRequestToParam(request)));
    }
    @Override
    protected String convertRequestToParam(Request request) {
        return request.toJSONString();
    }

    @Override
    protected RegistrationResponse parseResponse(String responseString) throws Exception {

        RegistrationResponse response = new RegistrationResponse();
        response.fromJSONString(responseString);
        return response;
    }
}
