// Stand-in for the forum's server, which cannot be had here: serves one forum on 127.0.0.1 from a
// plain text data file (see forum.txt), JSON over HTTP; every answer is computed from the data and
// the live sessions. Run: java stubs/forum/ForumServer.java PORT DATAFILE (PORT 0 takes a free
// port; the first line printed names the address).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {
    private final Map<String, String> flags = new LinkedHashMap<>();
    /** Member name to its id, password and avatar URL (null when it has none). */
    private final Map<String, String[]> members = new LinkedHashMap<>();
    private int threads;
    private final List<String> postAuthors = new ArrayList<>();
    /** Live session id to its member's name, or "" for a guest. */
    private final Map<String, String> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        ForumServer forum = new ForumServer();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            switch (f[0]) {
                case "flag": forum.flags.put(f[1], f[2]); break;
                case "member": forum.members.put(f[2], new String[] {f[1], f[3], f.length > 4 ? f[4] : null}); break;
                case "thread": forum.threads++; break;
                case "post": forum.postAuthors.add(f[2]); break;
                default: break;
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", forum::handle);
        server.start();
        System.out.println("Forum stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceAll(".*session=([^;]*).*", "$1");
        boolean known = sessions.containsKey(session);
        if (request.equals("POST /logout")) {
            respond(exchange, 200, "{\"result\": " + (known && sessions.remove(session) != null) + "}");
            return;
        }
        if (!known) {
            session = UUID.randomUUID().toString();
            sessions.put(session, "");
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
        }
        switch (request) {
            case "GET /config":
                StringBuilder json = new StringBuilder();
                for (Map.Entry<String, String> flag : flags.entrySet()) {
                    json.append(json.length() == 0 ? "{" : ", ").append(quote(flag.getKey())).append(": ").append(quote(flag.getValue()));
                }
                respond(exchange, 200, json.append("}").toString());
                break;
            case "POST /login":
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] p = pair.split("=", 2);
                    form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
                String[] member = members.get(form.get("username"));
                if (member == null || !member[1].equals(form.get("password"))) {
                    respond(exchange, 401, "{\"message\": \"Wrong user name or password\"}");
                } else {
                    sessions.put(session, form.get("username"));
                    respond(exchange, 200, "{\"userId\": " + quote(member[0]) + ", \"userName\": " + quote(form.get("username"))
                            + ", \"avatarUrl\": " + quote(member[2]) + "}");
                }
                break;
            case "GET /statistics":
                Set<String> active = new HashSet<>(postAuthors);
                active.retainAll(members.keySet());
                int guests = 0;
                for (String name : sessions.values()) {
                    guests += name.isEmpty() ? 1 : 0;
                }
                respond(exchange, 200, "{\"totalThreads\": " + threads + ", \"totalPosts\": " + postAuthors.size() + ", \"totalMembers\": " + members.size()
                        + ", \"activeMembers\": " + active.size() + ", \"totalOnline\": " + sessions.size() + ", \"guestOnline\": " + guests + "}");
                break;
            default:
                respond(exchange, 404, "{\"message\": " + quote("No such page: " + request) + "}");
        }
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
