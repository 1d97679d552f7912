/*
 * Holds the host, port and timeout for TrustedSSLConnection, together with the point weight. The
 * shorter constructors fill in defaults, as each one documents. Values are stored as given with no
 * range checks, so a negative port or timeout passes through to getPort and getTimeout.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.TrustedSSLConnection;

public class TrustedSSLConnectionPolicy extends EvaluationPolicy implements TrustedSSLConnection.GetTrustedSSLConnectionPolicy {
    private String host;
    private int port;
    private int timeout;

    /**
     * timeout_milliseconds is what getTimeout returns, so it is in milliseconds.
     */
    public TrustedSSLConnectionPolicy(int point, String host, int port, int timeout_milliseconds) {
        super(point);
        this.host = host;
        this.port = port;
        this.timeout = timeout_milliseconds;

    }

    /**
     * The timeout is 3000 ms.
     */
    public TrustedSSLConnectionPolicy(int point, String host, int port) {
        super(point);
        this.host = host;
        this.port = port;
        this.timeout = 3000;

    }

    /**
     * Port 443 and a 3000 ms timeout.
     */
    public TrustedSSLConnectionPolicy(int point, String host) {
        super(point);
        this.host = host;
        this.port = 443;
        this.timeout = 3000;
    }


    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }
}
