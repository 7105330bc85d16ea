/*
 * Stand-in for the app's servers, on loopback (JDK HttpServer): the account manager
 * (accounts.example), the current GPS feed (tracking.example), work-order numbers
 * (workorders.example), the messaging service (fleet.example) and AWS SimpleDB (SimpleDbStandIn).
 * start() sets the system property util.ServerUrl reads, so every server URL the app builds comes
 * here with its path and query kept. Each answer comes from the state this object holds, which the
 * start or a test gives it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers HTTP requests on a free loopback port from the state held in memory: start() binds the
 * server, routes every path to handle() and sets the sigilo.server property to the base URL, which
 * stop() clears before shutting the server down. handle() merges the query parameters with a
 * form-encoded body, so body values win on duplicate names, then chooses a route by path. SimpleDB
 * actions go to simpleDb, the feed and message lists are joined into JSON arrays while their locks
 * are held, and other /messaging/ requests are recorded in webEvents. Unmatched paths get 404, and
 * a RuntimeException thrown during handling gets 500 with its text.
 */
public class StandInServer implements HttpHandler {
    /** The system property that points the app's server URLs at a base URL (see util.ServerUrl). */
    public static final String PROPERTY = "sigilo.server";

    /** Objects of the current GPS feed, each a JSON object's text. */
    public final List<String> currentGps = Collections.synchronizedList(new ArrayList<String>());
    /** Messages of the messaging service, each a JSON object's text. */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    public volatile String version = "1.0";
    public volatile int build = 1;
    /** Images served under /messaging/images/, by file name. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** The web events received (path, then its query and form parameters). */
    public final List<Map<String, String>> webEvents = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final SimpleDbStandIn simpleDb = new SimpleDbStandIn();
    private int workOrderNumber = 1000;
    private HttpServer server;

    /** Starts on a free loopback port and points the app at it; returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, base);
        return base;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    public void addCurrentGps(long scanTime, double latitude, double longitude, String serial, int speed, int secondsFromHourMeter) {
        currentGps.add("{\"scanTime\":" + scanTime + ",\"latitude\":" + latitude + ",\"longitude\":" + longitude
                + ",\"serial\":\"" + serial + "\",\"speed\":" + speed + ",\"secondsFromHourMeter\":" + secondsFromHourMeter + "}");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
            if (path.equals("/") && params.containsKey("Action")) {
                SimpleDbStandIn.Answer answer = simpleDb.handle(params);
                send(exchange, answer.status, "text/xml", answer.xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/account/sigilo_account_manager.php") || path.equals("/account/account_manager.php")) {
                // licence checks: the stand-in always refuses
                send(exchange, 403, "text/plain", "access denied".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/account/sigilo_demo_account_manager.php")) {
                String email = params.get("email");
                if (email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    send(exchange, 200, "text/plain", "demo login".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 400, "text/plain", "email required".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/gps/fetchCurrentGPS.php")) {
                String objects;
                synchronized (currentGps) {
                    objects = join(currentGps);
                }
                sendText(exchange, "{\"objects\":[" + objects + "]}");
            } else if (path.equals("/api/gen_work_order_number.php")) {
                int number;
                synchronized (this) {
                    number = ++workOrderNumber;
                }
                sendText(exchange, "{\"result\":1,\"work_order_number\":\"" + number + "\"}");
            } else if (path.equals("/messaging/get_message.php")) {
                String list;
                synchronized (messages) {
                    list = join(messages);
                }
                sendText(exchange, "[" + list + "]");
            } else if (path.equals("/messaging/version_check.php")) {
                sendText(exchange, "{\"version\":\"" + version + "\",\"build\":" + build + "}");
            } else if (path.startsWith("/messaging/images/") && images.containsKey(path.substring(18))) {
                send(exchange, 200, "image/png", images.get(path.substring(18)));
            } else if (path.startsWith("/messaging/")) {
                Map<String, String> event = new LinkedHashMap<>();
                event.put("path", path);
                event.putAll(params);
                if (event.size() == 1 && !body.isEmpty()) event.put("body", body);
                webEvents.add(event);
                sendText(exchange, "{\"result\":1}");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String join(List<String> items) {
        StringBuilder out = new StringBuilder();
        for (String item : items) {
            if (out.length() > 0) out.append(',');
            out.append(item);
        }
        return out.toString();
    }

    static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void sendText(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
