// Stand-in server: a small working replacement, on this machine, for the raptor server and the
// outside services that the app calls by fixed URL (wifi-check.example, route.example,
// report.example and the TLS checks of naver.com, google.com and kbstar.com). Not the real servers.
// HTTPS on 443 with stubs/server/server.p12, plain HTTP on 80; the names reach it through the hosts
// file given as -Djdk.net.hosts.file. Data is kept in memory while it runs.
package standin;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StandInServer {

    private static StandInServer running;

    /** client id to the version it registered with */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** client id to its registered number */
    public final Map<String, String> numbers = new ConcurrentHashMap<>();
    /** client id to the contract ids it agreed to */
    public final Map<String, List<Long>> agreements = new ConcurrentHashMap<>();
    /** every detection_result received; its result_id is its position plus one */
    public final List<JSONObject> detectionResults = Collections.synchronizedList(new ArrayList<>());
    /** every reported access point: ssid, bssid, latitude, longitude, result_id, client, secure */
    public final List<JSONObject> doubtfuls = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> firstRoutes = new ConcurrentHashMap<>();
    private final Map<String, Integer> rougeReports = new ConcurrentHashMap<>();
    private final List<ServerSocket> serverSockets = new ArrayList<>();
    private final List<Thread> listeners = new ArrayList<>();
    private final Path dir = Paths.get(System.getProperty("jdk.net.hosts.file")).toAbsolutePath().getParent();

    /**
     * Starts the server once per JVM and returns it.
     */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.listen(server.tlsServerSocket(), 443);
            server.listen(new ServerSocket(), 80);
            running = server;
        }
        return running;
    }

    /**
     * Returns once nothing listens any more, so that a connection made after it is refused.
     */
    public static synchronized void stop() throws IOException, InterruptedException {
        if (running != null) {
            for (ServerSocket serverSocket : running.serverSockets) {
                serverSocket.close();
            }
            for (Thread listener : running.listeners) {
                listener.join();
            }
            running = null;
        }
    }

    /**
     * The TLS context is made inside the JVM that runs the app, so that it comes from the same
     * security provider as the app's own connections.
     */
    private ServerSocket tlsServerSocket() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext.getServerSocketFactory().createServerSocket();
    }

    private void listen(final ServerSocket serverSocket, int port) throws IOException {
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSockets.add(serverSocket);
        listeners.add(daemon(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException closed) {
                        // stopped
                    }
                }
            }
        }));
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in server");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * One HTTP/1.1 exchange per connection.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            int contentLength = 0;
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    contentLength = Integer.parseInt(header.substring("content-length:".length()).trim());
                }
            }
            // Only Content-Length sizes the body, so a request sent with chunked transfer
            // encoding, which an HTTP/1.1 server must accept, is handled here with an empty body.
            String body = new String(in.readNBytes(contentLength), StandardCharsets.UTF_8);
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            String query = question < 0 ? "" : target.substring(question + 1);

            String status = "200 OK";
            String answer;
            try {
                answer = answer(path, query, body, s instanceof SSLSocket);
            } catch (Exception e) {
                status = "400 Bad Request";
                answer = String.valueOf(e);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (IOException ignored) {
            // a TLS check closes without a request
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private String answer(String path, String query, String body, boolean secure) throws Exception {
        // Dispatches on the path alone, ignoring the method and the Host header, so every host
        // name mapped to this machine shares one set of routes, and any other path gets 200 with
        // the same small page.
        switch (path) {
            case "/registration":
                return registration(request(body));
            case "/registration_num":
                return registrationNum(request(body));
            case "/agreement":
                return agreement(request(body));
            case "/policy":
                parse(params(query).get("request"));
                return read("policy.json");
            case "/detection_result":
                return detectionResult(request(body));
            case "/report_doubtful":
                return reportDoubtful(request(body));
            case "/detected_locations":
                return detectedLocations((JSONObject) parse(params(query).get("request")));
            case "/phWifi/urlReqAND.php":
                return isReported(params(query).get("pw")) ? "1" : "0";
            case "/phWifi/routeAdd.php":
                return routeAdd(params(query));
            case "/interface/rougeAdd.php":
                return rougeAdd(params(query), secure);
            default:
                return "<html><body>stand-in</body></html>";
        }
    }

    private String registration(JSONObject request) throws Exception {
        JSONObject registration = (JSONObject) request.get("registration");
        String clientId = (String) registration.get("raptor_id");
        if (clientId == null || clientId.isEmpty()) {
            return response("registration", false, "raptor_id가 없습니다.", new JSONArray());
        }
        registrations.put(clientId, String.valueOf(registration.get("raptor_version")));
        return response("registration", true, "등록되었습니다.", (JSONArray) parse(read("contracts.json")));
    }

    private String registrationNum(JSONObject request) throws Exception {
        JSONObject registration = (JSONObject) request.get("registration_num");
        String number = String.valueOf(registration.get("raptor_num"));
        if (!number.matches("\\d+")) {
            return response("registration_num", false, "번호는 숫자만 입력해 주세요.", new JSONArray());
        }
        numbers.put((String) registration.get("raptor_id"), number);
        return response("registration_num", true, "번호가 등록되었습니다.", (JSONArray) parse(read("contracts.json")));
    }

    private String agreement(JSONObject request) {
        List<Long> ids = new ArrayList<>();
        for (Object agreement : (JSONArray) request.get("agreement")) {
            ids.add((Long) ((JSONObject) agreement).get("id"));
        }
        agreements.put((String) request.get("raptor_id"), ids);
        return response("agreement", true, "", null);
    }

    private String detectionResult(JSONObject request) {
        long resultId;
        synchronized (detectionResults) {
            detectionResults.add((JSONObject) request.get("detection_result"));
            resultId = detectionResults.size();
        }
        JSONObject result = new JSONObject();
        result.put("result_id", resultId);
        return wrap("detection_result", result);
    }

    private String reportDoubtful(JSONObject request) {
        JSONObject doubtful = (JSONObject) request.get("doubtful");
        doubtful.put("client", request.get("raptor_id"));
        doubtfuls.add(doubtful);
        return response("doubtful", true, "신고되었습니다.", null);
    }

    /**
     * Every reported access point between the two corners of the range, in either order.
     */
    private String detectedLocations(JSONObject request) {
        JSONArray range = (JSONArray) ((JSONObject) request.get("detected_locations")).get("range");
        JSONObject corner1 = (JSONObject) range.get(0);
        JSONObject corner2 = (JSONObject) range.get(1);
        JSONArray locations = new JSONArray();
        synchronized (doubtfuls) {
            for (JSONObject doubtful : doubtfuls) {
                double latitude = ((Number) doubtful.get("latitude")).doubleValue();
                double longitude = ((Number) doubtful.get("longitude")).doubleValue();
                if (between(latitude, corner1.get("latitude"), corner2.get("latitude"))
                        && between(longitude, corner1.get("longitude"), corner2.get("longitude"))) {
                    JSONObject location = new JSONObject();
                    location.put("ssid", doubtful.get("ssid"));
                    location.put("bssid", doubtful.get("bssid"));
                    location.put("latitude", latitude);
                    location.put("longitude", longitude);
                    locations.add(location);
                }
            }
        }
        JSONObject detected = new JSONObject();
        detected.put("locations", locations);
        return wrap("detected", detected);
    }

    private static boolean between(double value, Object bound1, Object bound2) {
        double a = ((Number) bound1).doubleValue();
        double b = ((Number) bound2).doubleValue();
        return Math.min(a, b) <= value && value <= Math.max(a, b);
    }

    private boolean isReported(String bssid) {
        synchronized (doubtfuls) {
            for (JSONObject doubtful : doubtfuls) {
                if (String.valueOf(doubtful.get("bssid")).equalsIgnoreCase(bssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * "0" while the route equals the first one seen for that BSSID, "1" once it differs.
     */
    private String routeAdd(Map<String, String> params) {
        String route = params.getOrDefault("route", "");
        String first = firstRoutes.putIfAbsent(params.get("bssid"), route);
        return (first == null || first.equals(route)) ? "0" : "1";
    }

    /**
     * Answers how many times this device had reported this BSSID before, then records the report
     * and whether it came over TLS.
     */
    private String rougeAdd(Map<String, String> params, boolean secure) {
        int before = rougeReports.merge(params.get("deviceID") + "|" + params.get("bssid"), 1, Integer::sum) - 1;
        JSONObject doubtful = new JSONObject();
        doubtful.put("ssid", params.get("ssid"));
        doubtful.put("bssid", params.get("bssid"));
        doubtful.put("latitude", Double.valueOf(params.get("latitude")));
        doubtful.put("longitude", Double.valueOf(params.get("longitude")));
        doubtful.put("client", params.get("deviceID"));
        doubtful.put("secure", secure);
        doubtfuls.add(doubtful);
        return String.valueOf(before);
    }

    private static String response(String name, boolean result, String message, JSONArray contracts) {
        JSONObject object = new JSONObject();
        object.put("result", result);
        object.put("message", message);
        if (contracts != null) {
            object.put("contract", contracts);
        }
        return wrap(name, object);
    }

    private static String wrap(String name, JSONObject object) {
        JSONObject inner = new JSONObject();
        inner.put(name, object);
        JSONObject response = new JSONObject();
        response.put("response", inner);
        return response.toJSONString();
    }

    private static JSONObject request(String body) throws Exception {
        return (JSONObject) ((JSONObject) parse(body)).get("request");
    }

    private static Object parse(String json) throws Exception {
        return new JSONParser().parse(json);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }
}
