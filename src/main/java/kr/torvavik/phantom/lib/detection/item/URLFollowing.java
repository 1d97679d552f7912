/*
 * Asks a remote checking service whether the current Wi-Fi access point is flagged, scoring 0 when
 * the service answers "0" and 100 otherwise. examine reads the BSSID from the injected
 * WifiConnectivityCollector and sends it with a random ten-digit id in a GET query. It requires a
 * 200 status, strips all whitespace from the body and compares the result.
 * setWifiConnectivityCollector must be called before examine, and examine before getScore, which
 * throws while scoreAvailable is false. Any exception during examine is printed and leaves the
 * score unavailable.
 */
package kr.torvavik.phantom.lib.detection.item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.regex.Pattern;

import kr.torvavik.phantom.lib.collector.WifiConnectivityCollector;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class URLFollowing extends DetectionEvaluator {
    private static final Pattern patternHTTP = Pattern.compile("^[hH][tT][tT][pP]://.+");
    protected HttpURLConnection connection;
    /**
     * Set by examine only after a 200 response, and read by getScore.
     */
    boolean urlSafe;
    String bssid;
    private WifiConnectivity wifiConnectivity;
    private WifiConnectivityCollector wifiConnectivityCollector;
    private GetURLFollowingPolicy policy;

    /**
     * Builds count decimal digits. nextInt(9) yields 0 to 8, so 9 never appears; for 10 a
     * result looks like "3071825460". A count of 0 or less gives "".
     */
    public static String getRandomDigits(int count) {
        int digit = 0;
        String digits = "";
        for (int i = 1; i <= count; i++) {
            digit = new Random().nextInt(9);
            digits += Integer.toString(digit);
        }
        return digits;
    }

    public interface GetURLFollowingPolicy extends GetDetectionPoint {
        String getUrl();

        boolean isFollowed();

        void setHasRequested();
    }

    public URLFollowing(GetURLFollowingPolicy policy) {
        this.policy = policy;
    }

    public void setWifiConnectivityCollector(WifiConnectivityCollector wifiConnectivityCollector) {
        this.wifiConnectivityCollector = wifiConnectivityCollector;
    }

    @Override
    public void examine() {
        scoreAvailable = false;

        try {
            // A collector that was never set throws NullPointerException here; the catch below
            // swallows it and the score stays unavailable.
            wifiConnectivity = wifiConnectivityCollector.getWifiConnectivity();
            bssid = wifiConnectivity.getBSSID();
            System.out.println(" bssid = " + bssid);

            // The id is ten random digits drawn afresh on each call; the BSSID is appended exactly
            // as the collector returns it.
            String strUrl = "https://wifi-check.example/phWifi/urlReqAND.php?id=" + getRandomDigits(10) + "&pw=" + bssid;
            URL url = new URL(strUrl);


            String response = null;

            System.out.println("Download " + strUrl);

            connection = (HttpURLConnection) url.openConnection();

            // Timeouts must be set before connect to take effect.
            setConnectionTimeout();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");

            connection.connect();

            // A non-200 status throws into the catch, so nothing is scored.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseCode() + ":" + connection.getResponseMessage());
            }

            if (connection.getDoInput()) {
                // Removing all whitespace lets a reply such as " 0 " or "0\t" still count as "0".
                response = receive().replaceAll("\\s", ""); //받음 응답 공백제거
            }

            System.out.println(" response = " + response);
            // Only an exact "0" counts as safe; for example "1", "" or "00" all set urlSafe to
            // false.
            if (!response.equals("0")) {
                urlSafe = false;
                System.out.println("urlCheck : false");
            } else {
                urlSafe = true;
                System.out.println("urlCheck : true");
            }
            scoreAvailable = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released even after a non-200 status or a
            // read failure.
            if (connection != null) connection.disconnect();
        }

    }

    protected void setConnectionTimeout() {
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(10000);
    }

    protected String receive() throws IOException {
        String response = null;

        // The finally block closes the stream even when reading throws; the method returns null
        // only if no stream was obtained.
        InputStream is = connection.getInputStream();
        if (is != null) {
            try {
                response = convertInputStreamToString(is);
            } finally {
                is.close();
            }
        }

        return response;
    }

    /**
     * Concatenates lines without their terminators, decoding with the platform default charset.
     */
    protected static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = bufferedReader.readLine();
        while (line != null) {
            stringBuilder.append(line);
            line = bufferedReader.readLine();
        }
        return stringBuilder.toString();
    }

    @Override
    public int getScore() throws IllegalStateException {
        if (!scoreAvailable) {
            throw new IllegalStateException();
        }
        // Example: a reply of "0" gives 0, and any other reply gives 100.
        return urlSafe ? 0 : 100;
    }
}
