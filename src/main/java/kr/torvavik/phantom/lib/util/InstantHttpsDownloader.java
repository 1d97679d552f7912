/*
 * Fetches a URL with one GET over the connection that getHttpsConnection opens, printing the URL
 * and the response to standard output and returning the response.
 */
package kr.torvavik.phantom.lib.util;

import java.io.IOException;
import java.net.URL;

public class InstantHttpsDownloader extends HttpsClient {

    public InstantHttpsDownloader() {
        super();
    }

    public String download( String url ) throws IOException {

        System.out.println(url);

        getHttpsConnection(new URL(url));
        setRequestMethodGET();

        String response = request();

        System.out.println(response);

        return response;
    }
}
