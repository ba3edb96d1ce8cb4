package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the tracker server that the library talks to (its token service, location posts and
 * log uploads), which this machine lacks: a small HTTP server on 127.0.0.1 (JDK httpserver, a free
 * port). Tests and runs point the url settings at {@link #url()}.
 * <ul>
 * <li>POST /api/token {username, password}: issues a token, {accessToken, refreshToken, expires}.</li>
 * <li>POST /api/refresh_token {refresh_token}: a new token for a refresh token it issued, else 401.</li>
 * <li>Any other POST or PUT (/api/locations, log uploads, ...): records the body under its path and
 * answers 200; 401 when it carries a bearer token that this server did not issue or has replaced.
 * A status set by {@link #respondNext(int)} answers the next such request instead (nothing is recorded).</li>
 * </ul>
 */
public final class TrackerServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, List<String>> bodies = new HashMap<>();
    private final ArrayDeque<Integer> nextStatuses = new ArrayDeque<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();

    private TrackerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TrackerServer start() throws IOException {
        return new TrackerServer();
    }

    /** http://127.0.0.1:port, the base url of every path above. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies received (and answered 2xx) at a path, oldest first. */
    public synchronized List<String> bodies(String path) {
        return new ArrayList<>(bodies.getOrDefault(path, new ArrayList<>()));
    }

    /** The next post to a recording path is answered with this status (queued, once each). */
    public synchronized void respondNext(int status) {
        nextStatuses.add(status);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        String answer = "";
        try {
            synchronized (this) {
                if (path.equals("/api/token")) {
                    JSONObject request = new JSONObject(body);
                    boolean valid = !request.optString("username").isEmpty();
                    status = valid ? 200 : 400;
                    answer = valid ? issue().toString() : "username required";
                } else if (path.equals("/api/refresh_token")) {
                    String refreshToken = new JSONObject(body).optString("refresh_token");
                    status = refreshTokens.remove(refreshToken) ? 200 : 401;
                    answer = status == 200 ? issue().toString() : "unknown refresh token";
                } else {
                    String auth = exchange.getRequestHeaders().getFirst("Authorization");
                    Integer next = nextStatuses.poll();
                    if (next != null) {
                        status = next;
                    } else if (auth != null && !accessTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                        status = 401;
                    } else {
                        status = 200;
                        bodies.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                    }
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject issue() throws JSONException {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        refreshTokens.add(refreshToken);
        return new JSONObject().put("accessToken", accessToken).put("refreshToken", refreshToken)
                .put("expires", System.currentTimeMillis() + 3_600_000L);
    }
}
