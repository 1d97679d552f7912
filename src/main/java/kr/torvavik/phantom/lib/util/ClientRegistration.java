/*
 * Registers a client with a server. register builds a request from the client id and version,
 * opens a new messenger on the stored server and port for each call, and returns that messenger's
 * response; any exception from the messenger passes straight to the caller.
 */
package kr.torvavik.phantom.lib.util;

import kr.torvavik.phantom.lib.Message.RegistrationMessenger;
import kr.torvavik.phantom.lib.Message.RegistrationRequest;
import kr.torvavik.phantom.lib.Message.RegistrationResponse;

public class ClientRegistration {

    private String server;
    private int port;

    public ClientRegistration( String server, int port ) {
        this.server = server;
        this.port = port;
    }

    public RegistrationResponse register( String client_id, String version ) throws Exception {
        RegistrationRequest registrationRequest = new RegistrationRequest(client_id, version);
        RegistrationMessenger registrationMessenger = new RegistrationMessenger( this.server, this.port );

        RegistrationResponse registrationResponse = registrationMessenger.send( registrationRequest );
        return registrationResponse;
    }
}
