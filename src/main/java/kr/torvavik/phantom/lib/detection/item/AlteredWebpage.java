/*
 * Judges whether web pages are being altered by fetching three fixed HTTPS URLs; the check passes
 * only if every one answers with status 200, 301 or 302. examine calls httpsGet for each URL, and
 * getScore turns the verdict into 0 for passed and 100 otherwise. Separately, usePlatformSslChecks
 * installs process-wide HTTPS defaults: a trust manager and a hostname verifier that both delegate
 * to the platform's own. The connection field and its timeout and reading helpers act on whatever
 * connection has been assigned to that field.
 */
package kr.torvavik.phantom.lib.detection.item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kr.torvavik.phantom.lib.collector.WifiConnectivityCollector;
import kr.torvavik.phantom.lib.factor.WifiConnectivity;

public class AlteredWebpage extends DetectionEvaluator {

    /**
     * Captured at class load, before usePlatformSslChecks replaces the default, so the delegating
     * verifier calls the platform one rather than itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private WifiConnectivityCollector wifiConnectivityCollector;
    private boolean verifiedPage;

    private WifiConnectivity wifiConnectivity;
    String bssid;
    protected HttpURLConnection connection;

    public interface GetAlteredWebpagePolicy extends DetectionEvaluator.GetDetectionPoint {
        String getSignature();

        String getSignatureAlgorithm();

        String getPublicKey();

        String getPageUrl();
    }

    private GetAlteredWebpagePolicy policy;

    public AlteredWebpage(GetAlteredWebpagePolicy policy) {
        this.policy = policy;
    }


    public void setWifiConnectivityCollector(WifiConnectivityCollector wifiConnectivityCollector) {
        this.wifiConnectivityCollector = wifiConnectivityCollector;
    }

    @Override
    public void examine() {

        // Reset so that a failure before any status is compared makes getScore throw
        // IllegalStateException.
        scoreAvailable = false;

        String nURL = "https://www.naver.com/";
        String gURL = "https://www.google.com/";
        String kURL = "https://www.kbstar.com/";
        String nResultData = null;
        String gResultData = null;
        String kResultData = null;
        try {


            // The requests run one after another before any status is checked; an exception other
            // than IOException from any of them skips every check below.
            nResultData = httpsGet(nURL);
            gResultData = httpsGet(gURL);
            kResultData = httpsGet(kURL);
            System.out.println("https resultData : " + nResultData);
            System.out.println("https resultData : " + gResultData);
            System.out.println("https resultData : " + kResultData);


            // The nested checks give true only when all three statuses pass; for example, 200,
            // 302, 404 ends in the innermost else with verifiedPage false. An empty string, which
            // httpsGet returns after an IOException, matches none of the codes and also fails.
            if (nResultData.equals("200") || nResultData.equals("301") || nResultData.equals("302")) {
                scoreAvailable = true;
                verifiedPage = true;

                if(gResultData.equals("200") || gResultData.equals("301") || gResultData.equals("302")) {
                    scoreAvailable = true;
                    verifiedPage = true;

                    if(kResultData.equals("200") || kResultData.equals("301") || kResultData.equals("302")) {
                        scoreAvailable = true;
                        verifiedPage = true;
                    }
                    else{
                        scoreAvailable = true;
                        verifiedPage = false;
                    }
                }
                else{
                    scoreAvailable = true;
                    verifiedPage = false;
                }
            }
            else{
                scoreAvailable = true;
                verifiedPage = false;
            }

            System.out.println("https resultData : " + verifiedPage);

            System.out.println("equals : " + true);

            System.out.println(" verifiedPage = " + verifiedPage);
            // Reached only when all three requests returned a string, so the score is available
            // whichever branch ran.
            scoreAvailable = true;

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the response status as a decimal string such as "200", or an empty string if opening
     * or reading the connection throws IOException; the cast requires an https URL, and an http
     * one throws ClassCastException to the caller.
     */
    public static String httpsGet(String strURL) throws Exception {
        HttpsURLConnection con = null;
        String ret = "";
        try {
            URL url = new URL(strURL);

            con = (HttpsURLConnection) url.openConnection();

            String urlProtocol = con.getURL().getProtocol();
            System.out.println(" con ============================ ");
            System.out.println(" con = " + con.getURL());
            System.out.println(" con = " + urlProtocol);
            // The first of these status getters sends the request, and the later calls reuse the
            // cached response.
            System.out.println(" con = " + con.getResponseMessage());
            System.out.println(" con = " + con.getResponseCode());
            System.out.println(" con ============================ ");


            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // drain the body before reporting the status code
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while((br.readLine())!=null){
                }
                ret = String.valueOf(con.getResponseCode());
                br.close();
            } else {
                ret = String.valueOf(con.getResponseCode());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (con != null) {
                // Disconnects whenever a connection was opened, whether reading succeeded or not.
                con.disconnect();
            }
        }
        return ret;
    }

    /**
     * Replaces the JVM-wide HTTPS defaults: the trust manager is installed first, then a hostname
     * verifier that forwards to the verifier captured at class load. Only HttpsURLConnection
     * instances created after this call pick up the new defaults.
     */
    public static void usePlatformSslChecks() throws Exception {
        HostnameVerifier hv = new HostnameVerifier() {
            @Override
            public boolean verify(String urlHostName, SSLSession session) {
                return PLATFORM_HOSTNAME_VERIFIER.verify(urlHostName, session);
            }
        };
        usePlatformTrustManager();
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }

    private static void usePlatformTrustManager() throws Exception {

        // Create a trust manager that validates certificate chains against the platform trust store:
        TrustManager[] trustManagers = new TrustManager[1];
        trustManagers[0] = new DelegatingTrustManager();
        // Passing null for the key managers and the random source makes init fall back to the
        // defaults of the installed providers.
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustManagers, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * Trust manager whose check methods and issuer list all forward to the first platform
     * X509TrustManager, which is looked up once per instance when the field initializer runs.
     */
    static class DelegatingTrustManager implements TrustManager, X509TrustManager {
        private final X509TrustManager platformTrustManager = platformTrustManager();

        /**
         * Initialising the factory with a null KeyStore loads the platform's default trust store;
         * construction fails with IllegalStateException if the factory cannot be set up or yields
         * no X509TrustManager.
         */
        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager m : tmf.getTrustManagers()) {
                    if (m instanceof X509TrustManager) {
                        return (X509TrustManager) m;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers();
        }

        /**
         * Boolean form of the server check, passing the first certificate's public key algorithm,
         * such as RSA, as the auth type. A null or empty array makes that lookup throw a
         * RuntimeException, which is caught, so the result is false rather than an exception.
         */
        public boolean isServerTrusted(
                X509Certificate[] certs) {
            try {
                platformTrustManager.checkServerTrusted(certs, certs[0].getPublicKey().getAlgorithm());
                return true;
            } catch (CertificateException | RuntimeException e) {
                return false;
            }
        }

        /**
         * Same pattern as isServerTrusted, but uses the platform's client check.
         */
        public boolean isClientTrusted(
                X509Certificate[] certs) {
            try {
                platformTrustManager.checkClientTrusted(certs, certs[0].getPublicKey().getAlgorithm());
                return true;
            } catch (CertificateException | RuntimeException e) {
                return false;
            }
        }

        /**
         * Lets the platform's CertificateException propagate unchanged, which aborts the TLS
         * handshake.
         */
        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            platformTrustManager.checkServerTrusted(certs, authType);
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            platformTrustManager.checkClientTrusted(certs, authType);
        }
    }


    /**
     * connection must be assigned first; the values are milliseconds, 3 s to connect and 10 s per
     * read.
     */
    protected void setConnectionTimeout() {
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(10000);
    }

    /**
     * Reads the whole body through convertInputStreamToString and then closes the stream; returns
     * null only if the stream is null.
     */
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
     * Joins the lines with their terminators dropped, so "a\nb" becomes "ab"; decoding uses the
     * platform default charset because no charset is given.
     */
    protected static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();

        for(String line = bufferedReader.readLine(); line != null;line = bufferedReader.readLine()){
            builder.append(line);
        }

        return builder.toString();
    }

    @Override
    public int getScore() throws IllegalStateException {

        if (!scoreAvailable) {
            throw new IllegalStateException();
        }
        // Any failed page check scores 100, including one caused by an empty status string.
        return verifiedPage ? 0 : 100;
    }

}
