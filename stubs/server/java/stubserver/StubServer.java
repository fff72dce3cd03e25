/*
 * Stand-in for the app's own server, which can't be had here (stubs/server, see README.md).
 * JDK HttpServer only: JSON in and out in the envelope {error_code, error_msg, data}, the error codes of the
 * app's model/EorrCode, the user token (header "token") checked where the app sends one, an in-memory store
 * seeded from stubs/server/data.json. Each area of endpoints registers its routes in start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** A refusal: answered as {error_code: code, error_msg: msg}. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that is not an envelope: a page, a file, the bytes of a video. */
    public static class Raw {
        final String type;
        final byte[] bytes;
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        /** A reply that is JSON but not an envelope. */
        public static Raw json(Object v) {
            return new Raw("application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
        }

        public static Raw html(String page) {
            return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** One request: its path parameters, query, JSON body and the caller's user. */
    public class Call {
        public final String method;
        public final Map<String, String> path = new LinkedHashMap<>();
        public final Map<String, String> query;
        public final byte[] raw;
        public final String token;
        /** The server's address as the caller named it, e.g. http://127.0.0.1:8080. */
        public final String base;
        public final String range;

        Call(HttpExchange ex, byte[] raw) {
            this.method = ex.getRequestMethod();
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
            this.raw = raw;
            this.token = ex.getRequestHeaders().getFirst("token");
            String host = ex.getRequestHeaders().getFirst("Host");
            this.base = host != null ? "http://" + host : url();
            this.range = ex.getRequestHeaders().getFirst("Range");
        }

        public String p(String name) {
            return path.get(name);
        }

        public long pl(String name) {
            return Long.parseLong(path.get(name));
        }

        public String q(String name) {
            return query.get(name);
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> body() {
            Object b = Json.parse(new String(raw, StandardCharsets.UTF_8));
            return b instanceof Map ? (Map<String, Object>) b : new LinkedHashMap<String, Object>();
        }

        /** The user whose token came with the request, or null. */
        public Map<String, Object> userOrNull() {
            return token == null ? null : store.find("users", "token", token);
        }

        /** A guest (no token) gets null; a token that names nobody is refused as lapsed. */
        public Map<String, Object> guestOrUser() {
            return token == null || token.isEmpty() ? null : user();
        }

        /** A site path ("/static/...") as a full address; other text as it is. */
        public String abs(Object path) {
            String p = path == null ? "" : path.toString();
            return p.startsWith("/") ? base + p : p;
        }

        /** An image's address; the logo stands in for a record without one. */
        public String pic(Object path) {
            return abs(path == null ? "/static/logo.png" : path);
        }

        /** The user whose token came with the request; refused as a lapsed login without one. */
        public Map<String, Object> user() {
            Map<String, Object> u = userOrNull();
            if (u == null) throw new ApiError(50401, "请先登录");
            return u;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean envelope;
        final Handler handler;

        Route(String method, String pattern, boolean envelope, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.envelope = envelope;
            this.handler = handler;
        }

        /** Literal segments count first, so /v2/students/collection wins over /v2/students/{uid}. */
        int literals() {
            int n = 0;
            for (String p : parts) if (!p.startsWith("{") && !p.equals("**")) n++;
            return n;
        }

        boolean match(String method, String[] segs, Map<String, String> into) {
            if (!this.method.equals(method)) return false;
            boolean rest = parts[parts.length - 1].equals("**");
            if (rest ? segs.length < parts.length - 1 : segs.length != parts.length) return false;
            for (int k = 0; k < parts.length; k++) {
                if (rest && k == parts.length - 1) {
                    StringBuilder b = new StringBuilder();
                    for (int j = k; j < segs.length; j++) b.append(j > k ? "/" : "").append(segs[j]);
                    into.put("**", b.toString());
                    return true;
                }
                if (parts[k].startsWith("{")) into.put(parts[k].substring(1, parts[k].length() - 1), decode(segs[k]));
                else if (!parts[k].equals(segs[k])) return false;
            }
            return true;
        }
    }

    public final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    public StubServer(Store store) {
        this.store = store;
    }

    /** An endpoint of the app's API: the handler's result is the envelope's data. */
    public void api(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    /** A page or a file: the handler returns a Raw or the HTML text. */
    public void raw(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, false, h));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts on the port (0: a free one) with the store seeded from the data file. */
    public static StubServer start(int port, File data) throws IOException {
        StubServer s = new StubServer(Store.load(data));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.createContext("/", s::serve);
        Accounts.register(s);
        Content.register(s);
        Courses.register(s);
        Study.register(s);
        Orders.register(s);
        Pages.register(s);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer s = start(port, data);
        System.out.println("stand-in server on " + s.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath();
            String[] segs = path.split("/");
            Call call = new Call(ex, raw);
            Route found = null;
            Map<String, String> params = new LinkedHashMap<>();
            for (Route r : routes) {
                params.clear();
                if ((found == null || r.literals() > found.literals()) && r.match(ex.getRequestMethod(), segs, params)) {
                    found = r;
                    call.path.clear();
                    call.path.putAll(params);
                }
            }
            if (found == null) {
                System.out.println("stand-in server: no route for " + ex.getRequestMethod() + " " + path);
                send(ex, 404, "application/json; charset=utf-8", envelope(404, "no such endpoint", null, null));
                return;
            }
            Object result;
            int code = 0;
            String msg = "";
            try {
                synchronized (store) {
                    result = found.handler.handle(call);
                }
            } catch (ApiError e) {
                result = null;
                code = e.code;
                msg = e.getMessage();
            }
            if (found.envelope) {
                send(ex, 200, "application/json; charset=utf-8", envelope(code, msg, result, code == 0 ? forcedUpdate(call) : null));
            } else if (code != 0) {
                send(ex, 404, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
            } else {
                Raw r = result instanceof Raw ? (Raw) result : Raw.html(String.valueOf(result));
                for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
                send(ex, r.status, r.type, r.bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] envelope(int code, String msg, Object data, Object forceUpdate) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        m.put("error_msg", msg);
        if (data != null) m.put("data", data);
        if (forceUpdate != null) m.put("force_update", forceUpdate);
        return Json.write(m).getBytes(StandardCharsets.UTF_8);
    }

    /** The store's release when it is forced: it rides on every accepted reply, where the app's Tools.isOK reads it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> forcedUpdate(Call call) {
        Object v = store.data.get("version");
        if (!(v instanceof Map) || !Boolean.TRUE.equals(((Map<?, ?>) v).get("forceUpdate"))) return null;
        Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) v);
        f.put("downUrl", call.abs(f.get("downUrl")));
        return f;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq < 0) m.put(decode(kv), "");
            else m.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
        }
        return m;
    }

    static byte[] readFile(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }
}
