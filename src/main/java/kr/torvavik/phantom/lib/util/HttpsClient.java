package kr.torvavik.phantom.lib.util;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsClient extends HttpClient {

    /**
     * Opens an HTTPS connection with the default timeouts; a URL that is not https fails the cast.
     */
    protected void getHttpsConnection( URL url ) throws IOException {
        connection = (HttpsURLConnection) url.openConnection();

        setConnectionTimeout();
    }
}
