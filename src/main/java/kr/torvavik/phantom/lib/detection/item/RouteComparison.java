/*
 * Checks whether the network path is unexpected by sending the collected route, SSID and BSSID to
 * a remote HTTP endpoint and reading its verdict. examine needs both collectors set: it builds the
 * query, issues a GET with timeouts, and treats a body of exactly "0" as a different route. The
 * connection field is shared by examine, setConnectionTimeout and receive, so those helpers act on
 * the connection examine has just opened. getScore then reports 0 for a different route and 100
 * otherwise.
 */
package kr.torvavik.phantom.lib.detection.item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.torvavik.phantom.lib.collector.NotAvailableNowException;
import kr.torvavik.phantom.lib.collector.RouteCollector;
import kr.torvavik.phantom.lib.collector.WifiConnectivityCollector;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class RouteComparison extends DetectionEvaluator {

    private RouteCollector routeCollector;
    private WifiConnectivityCollector wifiConnectivityCollector;

    private WifiConnectivity wifiConnectivity;

    private boolean differentRoute;

    /**
     * Read by getScore; examine declares a local variable of the same name, which hides this field
     * there.
     */
    String route = "192.168.0.1,203.0.113.10,10.19.38.89";

    protected HttpURLConnection connection;

    public interface GetRouteComparisonPolicy extends DetectionEvaluator.GetDetectionPoint {

    /**
     * Interface fields are implicitly public static final, so this is a shared constant, not
     * per-policy data.
     */
    String route = "192.168.0.1,203.0.113.10,10.19.38.89";

    String getDestination();


    }

    private GetRouteComparisonPolicy policy;

    public RouteComparison(GetRouteComparisonPolicy policy) {
        this.policy = policy;
    }

    public void setRouteCollector(RouteCollector routeCollector) {
        this.routeCollector = routeCollector;
    }
    public void setWifiConnectivityCollector(WifiConnectivityCollector wifiConnectivityCollector) {
        this.wifiConnectivityCollector = wifiConnectivityCollector;
    }
    public RouteCollector getRouteCollector() {
        return routeCollector;
    }

    @Override
    public void examine() {
        scoreAvailable = false;
        differentRoute = false;

        // This literal is non-empty, so the block below always runs.
        String route = "192.168.0.1,203.0.113.10,10.19.38.89,10.19.38.37,203.0.113.20";

        if(route.length() != 0){
            try {
                routeString2Vector(route);
                // A null routeCollector or wifiConnectivityCollector throws NullPointerException
                // here, outside the inner try, so it reaches the caller.
                ArrayList<String> collectedRoute = routeCollector.getRoute();
                wifiConnectivity = wifiConnectivityCollector.getWifiConnectivity();
                String routeStr = collectedRoute.toString().replaceAll("[\\[\\]]","").replaceAll(" ","");
                String ssid = wifiConnectivity.getSSID();
                String bssid = wifiConnectivity.getBSSID();



                // String.valueOf turns a null SSID or BSSID into the text null before URL
                // encoding, while the route is appended without encoding.
                String wifiVal = "destination="+"203.0.113.30"+"&route="+routeStr+"&ssid="+URLEncoder.encode(String.valueOf(ssid), "UTF-8")+"&bssid="+URLEncoder.encode(String.valueOf(bssid), "UTF-8");
                String strUrl = "https://route.example/phWifi/routeAdd.php?"+wifiVal;

                try {
                    URL url = new URL(strUrl);
                    String responseData = null;

                    System.out.println("Download "+strUrl);
                    connection = (HttpURLConnection)url.openConnection();
                    // Timeouts are set before connect so that they apply to this request.
                    setConnectionTimeout();
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    // A non-200 status is thrown here and caught below, leaving scoreAvailable
                    // false.
                    if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException(connection.getResponseCode() + ":" +connection.getResponseMessage());
                    }
                    if (connection.getDoInput()) {
                        // getDoInput is true after the setDoInput call above, so the body is
                        // always read here; tabs are removed before the comparison, and a null
                        // body throws here and is caught below.
                        responseData = receive().replaceAll("\t","");
                    }


                    System.out.println(" routeData = "+responseData);
                    // Only the exact body "0" marks a different route; any other body leaves
                    // differentRoute false but still makes the score available.
                    if(responseData.equals("0")){
                        System.out.println("routeequals : " + responseData);
                        differentRoute = true;
                    }
                    scoreAvailable = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects whether or not the request succeeded.
                    if (connection != null) connection.disconnect();
                }
            } catch (NotAvailableNowException | UnsupportedEncodingException e) {
                // Collector and encoding failures are only logged and leave scoreAvailable false.
                e.printStackTrace();
            }

            System.out.println("differentRoute : "+differentRoute);
        }
    }

    /**
     * connection must be assigned first; it waits 3000 ms to connect and 10000 ms per read.
     */
    protected void setConnectionTimeout() {
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(10000);
    }

    /**
     * Reads the whole body and closes the stream even if reading throws; returns null only when
     * the stream is null.
     */
    protected String receive() throws IOException {
        String response = null;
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
     * Concatenates the lines with their terminators dropped, so a multi-line reply collapses into
     * one string; decoding uses the platform default charset.
     */
    protected static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();

        for(String line = bufferedReader.readLine(); line != null;line = bufferedReader.readLine()){
            builder.append(line);
        }

        return builder.toString();
    }

private ArrayList<String> routeString2Vector(String routeStr) {
        ArrayList<String> routeArrayList = new ArrayList<>();
    String[] routeList = routeStr.split(",");

    for(String str : routeList) {
        routeArrayList.add(str.replaceAll("\"",""));
    }
        return routeArrayList;
}
    @Override
    public int getScore() throws IllegalStateException {
        // Throws until an examine call has completed the request and parsed a reply.
        if (!scoreAvailable) {
            throw new IllegalStateException();
        }
        // With the field's non-empty value, this yields 0 for a different route and 100 otherwise.
        return differentRoute || route.length()==0 ? 0 : 100; //100 is right
    }
}
