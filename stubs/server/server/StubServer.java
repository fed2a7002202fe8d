/*
 * Stand-in for the app's server (not the real one): a small working HTTP server on the JDK's own
 * com.sun.net.httpserver, with in-memory state seeded from data/seed.json. It answers the paths
 * that the app calls, whatever the host (the app's RequestManager sends every request here while
 * the system property bsread.server is set). Replies use the envelope of api.ApiResponse:
 * {"code": 1000, "message": "...", "data": ...}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int OK = 1000;

    /** One endpoint: gets the call, returns the reply (or throws Reply.Failure). */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** A group of endpoints, one class per area of the app. */
    public interface Endpoints {
        void register(StubServer server);
    }

    /** The area classes; each registers its paths. Listed by name so that an area joins by adding its file. */
    private static final String[] AREAS = {
            "server.CoreEndpoints", "server.MainEndpoints", "server.AccountEndpoints", "server.BookEndpoints", "server.CommentEndpoints",
            "server.ReadEndpoints", "server.ListEndpoints", "server.RankEndpoints", "server.PersonalEndpoints", "server.WalletEndpoints"};

    private final HttpServer http;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final State state;
    /** The salt of the signatures this server accepts (Signature.SALT, as the app's SignUtil). */
    private volatile String salt = Signature.SALT;
    /** Every call served, oldest first (tests read it). */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private StubServer(int port) throws IOException {
        state = State.seeded();
        for (String area : AREAS) {
            try {
                ((Endpoints) Class.forName(area).getDeclaredConstructor().newInstance()).register(this);
            } catch (ClassNotFoundException absent) {
                // that area has no endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The full URL of a seed path (e.g. a cover); an empty or absolute one as it is. */
    public String url(String path) {
        if (path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return url() + "/" + path;
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes the server check signatures with another salt, so that the app's keys no longer match (tests). */
    public void setSignatureSalt(String salt) {
        this.salt = salt;
    }

    public State state() {
        return state;
    }

    /** path: the request path without host, e.g. "p/member_login.php"; leading and doubled slashes are ignored. */
    public void handle(String path, Handler handler) {
        handlers.put(normalize(path), handler);
    }

    /** The endpoint of a path, or null (tests wrap it). */
    public Handler handler(String path) {
        return handlers.get(normalize(path));
    }

    /** The calls to one path, oldest first. */
    public List<Call> callsTo(String path) {
        List<Call> found = new ArrayList<>();
        String p = normalize(path);
        synchronized (calls) {
            for (Call c : calls) {
                if (c.path.equals(p)) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        return p.startsWith("/") ? p.substring(1) : p;
    }

    private void serve(HttpExchange ex) throws IOException {
        // a path that starts with "//" (as the app writes some URLs) is read by URI as an authority
        String raw = ex.getRequestURI().getRawAuthority() == null ? ex.getRequestURI().getRawPath()
                : "/" + ex.getRequestURI().getRawAuthority() + ex.getRequestURI().getRawPath();
        Call call = new Call(ex.getRequestMethod(), normalize(raw), state);
        parse(ex.getRequestURI().getRawQuery(), call.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), call.params);
        }
        call.body = body;
        calls.add(call);
        Reply reply;
        Handler handler = handlers.get(call.path);
        if (handler == null) {
            reply = Reply.raw(404, "text/plain", "no such path: " + call.path);
        } else if (call.params.containsKey("verify") && !Signature.matches(call.params.get("verify"), call.params.get("key"), salt)) {
            reply = Reply.fail(9998, "签名错误");
        } else {
            try {
                synchronized (state) {
                    reply = handler.handle(call);
                }
            } catch (Reply.Failure f) {
                reply = f.reply;
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.raw(500, "text/plain", String.valueOf(e));
            }
        }
        call.reply = reply;
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone: java server.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    static JsonElement readJson(String resource) {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return new JsonObject();
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** The bytes of a resource beside seed.json (e.g. "covers/1001.jpg"), or null when there is none. */
    static byte[] readBytes(String resource) {
        InputStream in = resource.isEmpty() ? null : StubServer.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return readAll(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static final Gson GSON = new Gson();
}
