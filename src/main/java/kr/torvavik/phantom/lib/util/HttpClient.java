/*
 * Base for single HTTP calls made by subclasses through one shared connection field.
 * getURLConnection opens the connection with 3 s connect and 10 s read timeouts and input turned
 * on; a subclass then sets the method, headers or JSON body, and request connects, checks the
 * status, reads the body and disconnects. Each call to getURLConnection replaces the connection,
 * so one instance serves one request at a time.
 */
package kr.torvavik.phantom.lib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    protected HttpURLConnection connection;

    /**
     * getURLConnection must run first. Any status other than 200, including other 2xx codes,
     * throws IOException as "code:message". Returns null when input is turned off.
     */
    protected String request() throws IOException {
        String response = null;

        connection.connect();

        try {
            if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                throw new IOException( connection.getResponseCode() + ":" + connection.getResponseMessage() );

            if ( connection.getDoInput() )
                response = receive();
        } finally {
            // Runs in finally so the connection is released even when the status check throws.
            connection.disconnect();
        }
        return response;
    }

    protected String receive() throws IOException {
        String response = null;
        InputStream inputStream = connection.getInputStream();

        // Reads the whole body into one string and closes the stream even if reading fails.
        if ( inputStream != null ) {
            try {
                response = convertInputStreamToString(inputStream);
            } finally {
                inputStream.close();
            }
        }

        return response;
    }

    protected void getURLConnection( URL url ) throws IOException {
        connection = (HttpURLConnection) url.openConnection();

        setConnectionTimeout();

        connection.setDoInput(true);
    }

    protected void setConnectionTimeout() {
        connection.setConnectTimeout(3000);    // 3 Seconds
        connection.setReadTimeout(10000);    // 10 Seconds
    }

    protected void setRequestMethodGET() throws IOException {
        connection.setRequestMethod("GET");
    }

    protected void setRequestMethodPOST() throws IOException {
        connection.setRequestMethod("POST");
    }

    protected void putParams( String params ) {

    }

    protected void setAcceptJson() {
        connection.setRequestProperty("Accept","application/json");
    }

    /**
     * doOutput and Content-Type must be set before getOutputStream, which opens the connection.
     * Call this after choosing POST and before request.
     */
    protected void putJsonData( String jsonData ) throws IOException {
        connection.setDoOutput( true );
        connection.setRequestProperty("Content-Type", "application/json");

        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(jsonData.getBytes("UTF-8"));
        outputStream.close();
    }

    /**
     * Reads line by line, so every line break, \r\n or \n, becomes \n and a last line without one
     * still gains one: "a\r\nb" gives "a\nb\n". Bytes are decoded with the platform default
     * charset.
     */
    protected static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";

        while((line = bufferedReader.readLine()) != null)
            result += line + "\n";

        return result;
    }
}
