package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.TrustedSSLConnection;

public class TrustedSSLConnectionPolicy extends EvaluationPolicy implements TrustedSSLConnection.GetTrustedSSLConnectionPolicy {
    private String host;
    private int port;
    private int timeout;

    /**
     * Ignores every argument and always uses point 100, a fixed host, port 443 and a 3000 ms
     * timeout.
     */
    public TrustedSSLConnectionPolicy(int point, String host, int port, int timeout_milliseconds) {
        super(100);
        this.host = "company.example";
        this.port = 443;
        this.timeout = 3000;

    }

    /**
     * Only this overload keeps the caller's point, host and port. The timeout is always 3000 ms.
     */
    public TrustedSSLConnectionPolicy(int point, String host, int port) {
        super(point);
        this.host = host;
        this.port = port;
        this.timeout = 3000;

    }

    /**
     * Ignores both arguments and uses the same fixed values as the four-argument form.
     */
    public TrustedSSLConnectionPolicy(int point, String host) {
        super(100);
        this.host = "company.example";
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
