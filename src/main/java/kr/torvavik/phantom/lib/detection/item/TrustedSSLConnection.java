/*
 * Scores whether TLS handshakes with three fixed hosts on port 443 succeed through the platform's
 * default SSLSocketFactory, which checks peer certificates against the default trust store.
 * examine reaches the hosts one after another in nested try blocks, closing each socket before
 * opening the next. It sets trustedCert only after the third handshake, and any IOException on the
 * way leaves it false. examine and getScore share the inherited scoreAvailable flag, so examine
 * must run first; otherwise getScore throws.
 */
package kr.torvavik.phantom.lib.detection.item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.cert.Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TrustedSSLConnection extends DetectionEvaluator {
    protected HttpURLConnection connection;
    private boolean trustedCert;
    /**
     * Holds the peer chain of the most recent host reached; each host's step overwrites it.
     */
    private Certificate[] certificates = null;
    private GetTrustedSSLConnectionPolicy policy;

    public interface GetTrustedSSLConnectionPolicy extends GetDetectionPoint {
        String getHost();
        int getPort();
        int getTimeout();
    }

    public TrustedSSLConnection(GetTrustedSSLConnectionPolicy policy) {
        this.policy = policy;
    }

    /**
     * Applies a 3 s connect limit and a 10 s read limit; connection must already be assigned.
     */
    protected void setConnectionTimeout() {
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(10000);
    }

    protected String receive() throws IOException {
        String response = null;

            InputStream is = connection.getInputStream();
            if (is != null) {
                response = convertInputStreamToString(is);
                is.close();
            }

        return response;
    }

    /**
     * Joins lines with their line terminators dropped, so "a\nb" becomes "ab", decoding with the
     * platform default charset; an empty stream gives "".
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
    public void examine() {
        // Cleared first so that an unchecked exception partway through leaves getScore throwing
        // rather than reporting an earlier result.
        scoreAvailable = false;

        final String naverHost = "naver.com";
        final String kbbank = "kbstar.com";
        final String googleHost = "google.com";
        final int port = 443;
        final int timeout = 3000;

        trustedCert = false;

        SocketFactory sf = SSLSocketFactory.getDefault();
        SSLSocket socket = null;

        // 세 호스트 모두 신뢰된 인증서로 연결되어야 trustedCert = true
        try {
            // getSession below performs the handshake; if the chain is not trusted,
            // getPeerCertificates throws SSLPeerUnverifiedException, which is an IOException and
            // so lands in a catch.
            socket = (SSLSocket) sf.createSocket();
            socket.connect(new InetSocketAddress(naverHost, port), timeout);
            SSLSession naverSslsession = socket.getSession();
            certificates = naverSslsession.getPeerCertificates();
            System.out.println(" naver = "+certificates);

            try{
                // Closing before reassigning keeps one socket open at a time; the finally block
                // closes whichever socket was opened last.
                socket.close();
                socket = (SSLSocket) sf.createSocket();
                socket.connect(new InetSocketAddress(kbbank , port), timeout);
                SSLSession kbbankSslsession = socket.getSession();
                certificates = kbbankSslsession.getPeerCertificates();
                System.out.println(" kbbank = "+certificates);

                try{
                    socket.close();
                    socket = (SSLSocket) sf.createSocket();
                    socket.connect(new InetSocketAddress(googleHost , port), timeout);
                    SSLSession googleSslsession = socket.getSession();
                    certificates = googleSslsession.getPeerCertificates();
                    System.out.println(" google1 = "+certificates);
                    trustedCert = true;
                    scoreAvailable = true;

                }catch (IOException e) {
                    // Each nested catch covers a later host failing, and still marks the score
                    // available so the failure reads as 100.
                    trustedCert = false;
                    scoreAvailable = true;

                }

            }catch (IOException e) {
                trustedCert = false;
                scoreAvailable = true;

            }

        } catch (IOException e) {
            trustedCert = false;
            scoreAvailable = true;
        } finally {
            if (socket != null) try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

    }

    @Override
    public int getScore() throws IllegalStateException {
        if (!scoreAvailable) {
            throw new IllegalStateException();
        }

        // Example: all three handshakes succeed gives 0; a failure at the second host gives 100.
        return trustedCert ? 0 : 100;
    }
}
