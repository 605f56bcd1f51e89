// Stand-in for the app's API server: in-process on 127.0.0.1, in-memory state seeded from stubs/server/*.json.
package server;

import com.dalnoren.jasonnetlibs.encrypt.EncryptDecryptUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/**
 * Routes are keyed by the first path segment. Each area class named in the "areas" of a stubs/server/*.json file registers its own
 * routes with on(); a handler returns the reply's data (sent as {code 200, msg, data}), a Raw reply, or throws
 * Refused(code, msg). Starting sets the system property api.base.url that Constants.BASE_URL reads.
 */
public class ApiServer {
    public interface Handler { Object handle(Req r) throws Exception; }

    public interface Area { void register(ApiServer server); }

    public static class Refused extends RuntimeException {
        final int code;

        public Refused(int code, String msg) { super(msg); this.code = code; }
    }

    public static class Raw {
        final int status; final String type; final byte[] body;

        public Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** One per issued token, keyed by its Bearer value; user is the signed-in user or null. */
    public static class Session {
        public final String sn;
        public Map<String, Object> user;

        Session(String sn) { this.sn = sn; }
    }

    private static ApiServer running;
    public final Map<String, Object> seed;
    private final HttpServer http;
    private final Gson gson = new Gson();
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastActivity;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> deviceUsers = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> smsSent = new ConcurrentHashMap<>();
    /** How long an SMS code stays valid. */
    public long smsLifeMillis = 5 * 60 * 1000;

    /** A fresh server; it keeps the port of an earlier one in this JVM, since Constants.BASE_URL is read once. */
    public static synchronized ApiServer start() throws Exception {
        if (running != null) running.stop();
        String url = System.getProperty("api.base.url", "");
        running = new ApiServer(url.startsWith("http://127.0.0.1:") ? URI.create(url).getPort() : 0);
        System.setProperty("api.base.url", running.url(""));
        return running;
    }

    private ApiServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        seed = new LinkedHashMap<>();
        List<Object> areas = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/server"), "*.json")) {
            for (Path file : files) { // data.json and one seed file per area, each naming its area classes
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                Map<String, Object> part = gson.fromJson(text.replace("{base}", url("")), Map.class);
                areas.addAll((List<?>) part.remove("areas"));
                seed.putAll(part);
            }
        }
        for (Object area : areas)
            ((Area) Class.forName((String) area).getDeclaredConstructor().newInstance()).register(this);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Stops once no request has been open for 100 ms, so that no answer or refusal reaches the app after its run. */
    public void stop() {
        lastActivity = Math.max(lastActivity, System.currentTimeMillis());
        for (int i = 0; i < 100 && (open.get() > 0 || System.currentTimeMillis() - lastActivity < 100); i++) LockSupport.parkNanos(10_000_000L);
        http.stop(0);
        synchronized (ApiServer.class) {
            if (running == this) running = null; // the next start need not stop it again
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url(String path) { return "http://127.0.0.1:" + port() + "/" + path; }

    public void on(String path, Handler handler) { routes.put(path, handler); }

    @SuppressWarnings("unchecked")
    public <T> List<T> list(String key) { return (List<T>) seed.get(key); }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Issues a token for the device sn; its session starts with the device's signed-in user, if any. */
    public String issueToken(String sn) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session(sn);
        session.user = deviceUsers.get(sn);
        sessions.put(EncryptDecryptUtil.encryptAccessToken(token), session);
        return token;
    }

    Session session(String bearer) { return bearer == null ? null : sessions.get(bearer); }

    /** Signs the session, and so its device, in as user (null signs out). */
    public void signIn(Session session, Map<String, Object> user) {
        session.user = user;
        if (user == null) deviceUsers.remove(session.sn);
        else deviceUsers.put(session.sn, user);
    }

    public Map<String, Object> userByMobile(String mobile) {
        for (Map<String, Object> u : this.<Map<String, Object>>list("users")) if (mobile.equals(u.get("mobile"))) return u;
        return null;
    }

    /** The user map the app receives: the stored user without its password. */
    public Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<>(user);
        m.remove("password");
        return m;
    }

    public String sendSmsCode(String mobile, String scope) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        smsCodes.put(mobile + "/" + scope, code);
        smsSent.put(mobile + "/" + scope, System.currentTimeMillis());
        System.out.println("SMS to " + mobile + " (" + scope + "): " + code);
        return code;
    }

    public String smsCode(String mobile, String scope) { return smsCodes.get(mobile + "/" + scope); }

    /** True once for the code last sent to mobile for scope, while it is fresh. */
    public boolean checkSmsCode(String mobile, String scope, String code) {
        String key = mobile + "/" + scope;
        return code != null && System.currentTimeMillis() - smsSent.getOrDefault(key, 0L) < smsLifeMillis && smsCodes.remove(key, code);
    }

    private void serve(HttpExchange ex) throws IOException {
        open.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastActivity = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(this, ex);
            Handler h = routes.get(r.path.split("/")[0]);
            out = h == null ? new Raw(404, "text/plain", new byte[0]) : h.handle(r);
            if (!(out instanceof Raw)) out = json(200, "ok", out);
        } catch (Refused e) {
            out = json(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "text/plain", new byte[0]);
        }
        Raw raw = (Raw) out;
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        ex.getResponseBody().write(raw.body);
        ex.close();
    }

    private Raw json(int code, String msg, Object data) {
        return new Raw(200, "application/json; charset=utf-8",
                gson.toJson(map("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8));
    }
}
