// Part of the API server stand-in: one request, its fields, uploaded files and session.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    public static class Upload {
        public final String name; public final byte[] bytes;

        Upload(String name, byte[] bytes) { this.name = name; this.bytes = bytes; }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    public final ApiServer server;
    public final String path;
    public final String bearer;
    /** Query, form-encoded and multipart text fields. */
    public final Map<String, String> form = new HashMap<>();
    public final Map<String, Upload> files = new HashMap<>();

    Req(ApiServer server, HttpExchange ex) throws IOException {
        this.server = server;
        path = ex.getRequestURI().getPath().substring(1);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        fields(ex.getRequestURI().getRawQuery());
        if (type.startsWith("application/x-www-form-urlencoded")) fields(new String(body, StandardCharsets.ISO_8859_1));
        if (type.startsWith("multipart/form-data")) multipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
    }

    private void fields(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
    }

    /** Body read as ISO-8859-1, so each char is one byte. */
    private void multipart(String body, String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int at = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part.substring(0, Math.max(at, 0)));
            if (at < 0 || !name.find()) continue;
            byte[] value = part.substring(at + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILE.matcher(part.substring(0, at));
            if (file.find()) files.put(name.group(1), new Upload(file.group(1), value));
            else form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    /** A field the call must carry. */
    public String param(String key) {
        String v = form.get(key);
        if (v == null) throw new ApiServer.Refused(400, "缺少参数" + key);
        return v;
    }

    /** The session of the Bearer value; without one the call is refused with 401. */
    public ApiServer.Session session() {
        ApiServer.Session s = server.session(bearer);
        if (s == null) throw new ApiServer.Refused(401, "未授权");
        return s;
    }

    /** The signed-in user; without one the call is refused with 403, which sends the app to its login. */
    public Map<String, Object> user() {
        Map<String, Object> u = session().user;
        if (u == null) throw new ApiServer.Refused(403, "请先登录");
        return u;
    }
}
