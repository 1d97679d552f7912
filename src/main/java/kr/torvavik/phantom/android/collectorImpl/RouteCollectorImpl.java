/*
 * Traces the network path to one destination by running the system ping command with rising TTL
 * values and parsing its text output. collect() signals the start, runs traceroute, and signals
 * completion unless cancelled. traceroute calls ping once per TTL from 1 up to a limit and records
 * each replying hop's address, or "*" for silence. It stops at the destination's echo reply, on
 * cancellation, or when ping throws. One instance is reached through
 * createInstance/getInstance/destroyInstance, and getInstance throws until createInstance has run.
 */
package kr.torvavik.phantom.android.collectorImpl;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.torvavik.phantom.lib.collector.CollectException;
import kr.torvavik.phantom.lib.collector.RouteCollector;

public class RouteCollectorImpl extends RouteCollector {
    
    private static final String LOG_TAG = "RouteCollectorImpl";
    /**
     * Shared by the three static instance methods, each of which is synchronized on the class and
     * also holds this lock while reading or writing the field.
     */
    private static RouteCollectorImpl singleInstance = null;
    private static ReentrantLock singleInstanceLock = new ReentrantLock();
    
    /**
     * Default number of hops probed when traceroute gets a maxTTL outside 1..255; traceroute(host)
     * passes 0, so it probes TTL 1 through 5.
     */
    private static final int HOP_LIMIT = 5;
    /**
     * Passed to ping as -W, the number of seconds to wait for the single reply.
     */
    private static final int PING_TIMEOUT_IN_SEC = 1;
    
    private static final Pattern patternResponse = Pattern.compile(
            "^\\[(\\d+\\.\\d+)\\]\\s+\\d+\\s+bytes\\s+from\\s+"
            + "(\\d+\\.\\d+\\.\\d+\\.\\d+):\\s+"
            + "icmp_seq=1\\s+"
            + "ttl=\\d+\\s+"
            + "time=(\\d+(\\.\\d+)?)\\s+ms$");
    /**
     * Matches an ICMP time-exceeded line from an intermediate router; group 1 is the timestamp in
     * seconds, group 2 the router's address.
     */
    private static final Pattern patternTTLExceeded = Pattern.compile(
            "^\\[(\\d+\\.\\d+)\\]\\s+From\\s+"
            + "(\\d+\\.\\d+\\.\\d+\\.\\d+).*Time to live exceeded"
            + "$");
    /**
     * Same groups as the time-exceeded pattern, for a host-unreachable reply.
     */
    private static final Pattern patternUnreachable = Pattern.compile(
            "^\\[(\\d+\\.\\d+)\\]\\s+From\\s+"
            + "(\\d+\\.\\d+\\.\\d+\\.\\d+).*Destination Host Unreachable"
            + "$");
    /**
     * The three summary-line patterns are only used for logging and do not affect the result.
     */
    private static final Pattern patternReceived = Pattern.compile(
            "^1 packets transmitted, 1 received, 0% packet loss, time \\d+ms$");
    private static final Pattern patternLoss = Pattern.compile(
            "^1 packets transmitted, 0 received, 100% packet loss, time \\d+ms$");
    private static final Pattern patternError = Pattern.compile(
            "^1 packets transmitted, 0 received, \\+1 errors, 100% packet loss, time \\d+ms$");
    
    
    private String destination;
    private ArrayList<String> route; //발견된 노드들을 경로순으로 저장할 배열 변수
    private ArrayList<String> routeIP;    //발견된 노드들의 아이피를 경로순으로 저장할 배열 변수.
    
    /**
     * Only the first call builds an instance; a later call with another destination keeps the old
     * one until destroyInstance clears it.
     */
    public static synchronized void createInstance(String destination) {
        singleInstanceLock.lock();
        if (singleInstance == null) {
            singleInstance = new RouteCollectorImpl(destination);
        }
        singleInstanceLock.unlock();
    }
    
    public static synchronized RouteCollectorImpl getInstance() throws NullPointerException {
        singleInstanceLock.lock();
        if (singleInstance == null) {
            singleInstanceLock.unlock();
            throw new NullPointerException();
        }
        singleInstanceLock.unlock();
        return singleInstance;
    }
    
    public static synchronized void destroyInstance() {
        singleInstanceLock.lock();
        singleInstance = null;
        singleInstanceLock.unlock();
    }
    
    /**
     * Returns the list itself, which is null before the first traceroute and replaced by a new
     * list on each run.
     */
    public ArrayList<String>getRoute(){
        return route;
    }
    
    
    private RouteCollectorImpl(String destination) {
        this.destination = destination;
    }
    
    public void init() {
    }
    
    /**
     * Runs the whole trace on the calling thread; completion is not signalled when the trace
     * stopped because of cancellation.
     */
    public void collect() throws CollectException {
        sayCollectingStarted();
        traceroute(destination);
        if (!isCancelled())
            sayCollectingCompleted();
    }
    
    
    /**
     * Result of one probe. host stays null when a timestamped line matched none of the three reply
     * patterns; reached is set by an echo reply, which comes from the destination itself.
     */
    private class PingResponse {
        private String host;
        /**
         * Milliseconds, rounded to one decimal place.
         */
        private double elapsed;
        private boolean reached;
    }
    
    protected void traceroute(String host) {
        traceroute(host, 0);
    }
    
    /**
     * A maxTTL from 1 to 255 overrides the hop limit; e.g. 0 or 300 both fall back to 5 hops,
     * while 10 probes TTL 1 through 10.
     */
    protected void traceroute(String host, int maxTTL) {
        // Both lists are recreated on every call, so a null host leaves them empty rather than
        // holding the previous trace.
        route = new ArrayList<String>();
        routeIP = new ArrayList<String>();
        Log.d(LOG_TAG, "host = " + host);
        
        if (host != null) {
            int TTLlimit = HOP_LIMIT;
            if (maxTTL > 0 && maxTTL <= 255) {
                TTLlimit = maxTTL;
            }
            
            // Each TTL starts a separate ping process and waits up to the timeout, so a trace
            // takes at most about one second per silent hop.
            for (int i = 1; i <= TTLlimit; i++) {
                // if the sensor is cancelled, stop collecting.
                if (isCancelled()) {
                    Log.d(LOG_TAG," 여기1 ");
                    break;
                }
                
                PingResponse response = null;
                try {
                    // Any exception from ping ends the loop, and the hops already recorded stay in
                    // route.
                    response = ping(host, i, PING_TIMEOUT_IN_SEC);
                } catch (Exception e) {
                    Log.d(LOG_TAG," 여기2 ");
                    break;
                }
                
                Log.d(LOG_TAG," i = " + i);
                if (response != null && response.host != null) {
                    Log.d(LOG_TAG, "TRACEROUTE: TTL 여기 / " + i + " / " + response.host + " / " + response.elapsed + "ms");
                    // route keeps one entry per TTL, so hop i is at index i-1. routeIP only gets
                    // replying hops, so its indices do not follow TTL. The trace ends at the
                    // destination.
                    route.add(response.host);
                    routeIP.add(response.host);
                    if (response.reached) {
                        break;
                    }
                } else {
                    // Reached both when no timestamped line was printed (null response) and when
                    // such a line matched none of the reply patterns (null host).
                    route.add("*");
                    
                    Log.d(LOG_TAG, "TRACEROUTE: TTL " + i + " * *");
                }
            }
            
            try {
                // The returned info is not stored; an exception from getInstance, when no Wi-Fi
                // collector exists, or from getWifiSimpleInfo is logged and ends traceroute with
                // route as collected.
                WifiConnectivityCollectorImpl.getInstance().getWifiSimpleInfo();
            } catch (Exception e) {
                Log.e(LOG_TAG, Log.getStackTraceString(e));
                return;
            }
        } else {
            try {
                Log.e(LOG_TAG, "TRACEROUTE " + host + " skipped : no response");
            } catch (Exception e) {
                Log.e(LOG_TAG, "TRACEROUTE " + host + " skipped : " + e.getMessage());
            }
        }
    }
    
    /**
     * Must be assigned by the caller before setConnectionTimeout or receive, which dereference it
     * directly.
     */
    protected HttpURLConnection connection;
    
    /**
     * Connect timeout 3 s and read timeout 10 s, in milliseconds.
     */
    protected void setConnectionTimeout() {
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(10000);
    }
    
    /**
     * Returns the whole body as one string, or null when the stream is null; the stream is closed
     * even if reading throws.
     */
    protected String receive() throws IOException {
        String response = null;
        InputStream in = connection.getInputStream();
        if (in != null) {
            try {
                response = convertInputStreamToString(in);
            } finally {
                in.close();
            }
        }
        return response;
    }
    
    /**
     * readLine drops line terminators, so the lines are joined with nothing between them: "a\nb"
     * becomes "ab". Bytes are decoded with the platform default charset.
     */
    protected static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        line = br.readLine();
        while (line != null) {
            result.append(line);
            line = br.readLine();
        }
        return result.toString();
    }
    
    /**
     * TTL 0 adds no -t option, so the system default TTL is used.
     */
    protected PingResponse ping(String host) throws Exception {
        return ping(host, 0, PING_TIMEOUT_IN_SEC);
    }
    
    protected PingResponse ping(String host, int ttl, int timeout) throws Exception {
        PingResponse ret = null;
        Runtime r = Runtime.getRuntime();
        // -D prefixes each output line with a timestamp, used for the elapsed time of ICMP error replies
        StringBuilder cmd = new StringBuilder("ping -D -n -c 1");
        Log.d(LOG_TAG, "host = " + host);
        Log.d(LOG_TAG, "ttl = " + ttl);
        Log.d(LOG_TAG, "timeout = " + timeout);
        if (timeout > 0)
            cmd.append(" -W ").append(timeout);
        if (ttl > 0)
            cmd.append(" -t ").append(ttl).append(" ").append(host);
        else
            cmd.append(" ").append(host);
        Log.d(LOG_TAG, "Command : " + cmd);
        
        try {
            // Wall-clock ms taken before the process starts, so error-reply times include process
            // startup.
            long start = System.currentTimeMillis();
            Process p = r.exec(cmd.toString());
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            
            while ((line = in.readLine()) != null) {
                Log.v(LOG_TAG, "PING OUTPUT: " + line);
                if (line.startsWith("[")) {
                    // Each timestamped line replaces ret, so only the last one counts.
                    ret = new PingResponse();
                    Matcher matcherResponse = patternResponse.matcher(line);
                    Matcher matcherTTLExceeded = patternTTLExceeded.matcher(line);
                    Matcher matcherUnreachable = patternUnreachable.matcher(line);
                    
                    if (matcherResponse.matches()) {
                        Double elapsed;
                        elapsed = Double.valueOf(matcherResponse.group(3));
                        
                        // Formatting with Locale.US keeps a '.' decimal point so Double.valueOf
                        // can parse it back; e.g. 12.34 becomes 12.3.
                        ret.elapsed = Double.valueOf(String.format(Locale.US, "%.1f", elapsed));
                        
                        ret.host = matcherResponse.group(2);
                        // Only an echo reply sets reached, which is what ends the traceroute loop.
                        ret.reached = true;
                        
                    } else if (matcherTTLExceeded.matches()) {
                        Double elapsed;
                        // Converts the timestamp from seconds to ms and subtracts the start; e.g.
                        // timestamp 100.250 with start 100000 gives 250.0 ms.
                        elapsed = Double.valueOf(matcherTTLExceeded.group(1)) * 1000 - start;
                        ret.elapsed = Double.valueOf(String.format(Locale.US, "%.1f", elapsed));
                        ret.host = matcherTTLExceeded.group(2);
                    } else if (matcherUnreachable.matches()) {
                        Double elapsed;
                        elapsed = Double.valueOf(matcherUnreachable.group(1)) * 1000 - start;
                        ret.elapsed = Double.valueOf(String.format(Locale.US, "%.1f", elapsed));
                        ret.host = matcherUnreachable.group(2);
                    }
                    Log.e(LOG_TAG, "response elapsed: " + ret.elapsed);
                    Log.e(LOG_TAG, "response host: "+ ret.host);
                    
                } else if (patternReceived.matcher(line).matches()) {
                    Log.d(LOG_TAG, "PING RECEIVED: " + line);
                } else if (patternLoss.matcher(line).matches()) {
                    Log.d(LOG_TAG, "PING LOSS: " + line);
                } else if (patternError.matcher(line).matches()) {
                    Log.d(LOG_TAG, "PING ERROR: " + line);
                }
            }
            // Runs after the output ends; the exit status is not read.
            in.close();
            p.destroy();
            
        } catch (IOException e) {
            Log.e(LOG_TAG, "PING IOEXCEPTION: " + e.getMessage());
            // Rewraps the IOException as a plain Exception carrying only its message.
            throw new Exception(e.getMessage());
        }
        return ret;
    }
}
