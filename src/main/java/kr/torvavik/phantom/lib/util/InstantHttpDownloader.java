/*
 * Fetches a URL's body with one GET through HttpClient, printing the address and then the body to
 * standard output before returning the body.
 */
package kr.torvavik.phantom.lib.util;

import java.io.IOException;
import java.net.URL;

public class InstantHttpDownloader extends HttpClient {

    public InstantHttpDownloader() {

    }

    public String download( String address ) throws IOException {

        URL url = new URL( address );
        System.out.println("Download " + address);
        getURLConnection(url);
        setRequestMethodGET();

        String response = request();

        System.out.println(response);

        return response.toString();
    }
}
