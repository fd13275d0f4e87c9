// Stand-in for the game server's HTTP front: the form API under /api/, the signed uploads and the stored files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every API call and upload is a form post answered with {"st":..,"info":..}. A handler is a static
 * method named like the call in ApiUser, ApiClan, ApiGame or ApiDoll taking the Form; its result
 * becomes the reply: an Integer is st itself, a Boolean st 1/0, anything else st 1 with it as info.
 */
final class Api {
    static final List<Class<?>> AREAS = Arrays.<Class<?>>asList(ApiUser.class, ApiClan.class, ApiGame.class, ApiDoll.class);
    static final List<String> UPLOADS = Arrays.asList("uploadFile", "submitUserDollShow", "createClan", "updateClanInfoByImg");
    /** the fields a request sign covers, in this order */
    static final String[] SIGNED = {"clan_id", "create_time", "time", "user_id"};

    /** form fields (a missing one reads "") and uploaded files by field name */
    static final class Form extends HashMap<String, String> {
        final Map<String, byte[]> files = new HashMap<>();

        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v;
        }
    }

    static void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Method m = UPLOADS.contains(name) ? null : method(name);
        if (m == null) send(ex, 404, "text/plain", "no such call".getBytes());
        else send(ex, 200, "application/json; charset=utf-8", call(m, parse(ex)).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** the uploads (signed as their callers sign them) and, for anything else, a stored file */
    static void root(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (UPLOADS.contains(path.substring(1))) {
            Form p = parse(ex);
            StringBuilder s = new StringBuilder();
            for (String k : SIGNED) if (p.containsKey(k)) s.append(k).append('=').append(p.get(k)).append('&');
            JSONObject r = Store.md5(s.toString()).equals(p.get("sign")) ? call(method(path.substring(1)), p) : reply(-1);
            send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data;
        synchronized (Store.class) {
            data = Store.files.get(path);
        }
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes());
        else send(ex, 200, type(path), data);
    }

    static Method method(String name) {
        for (Class<?> c : AREAS) {
            try {
                return c.getDeclaredMethod(name, Form.class);
            } catch (NoSuchMethodException e) {
                // next area
            }
        }
        return null;
    }

    static JSONObject call(Method m, Form p) {
        try {
            synchronized (Store.class) {
                return reply(m.invoke(null, p));
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    static JSONObject reply(Object r) {
        try {
            if (r instanceof Integer) return new JSONObject().put("st", r);
            if (r instanceof Boolean) return new JSONObject().put("st", (Boolean) r ? 1 : 0);
            return new JSONObject().put("st", 1).put("info", r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** query string, then a url-encoded or multipart body */
    static Form parse(HttpExchange ex) throws IOException {
        Form f = new Form();
        decode(f, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!ct.contains("multipart/form-data")) {
            decode(f, out.toString("UTF-8"));
            return f;
        }
        String body = out.toString("ISO-8859-1"), boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !name.find() || name.start() > h) continue;
            byte[] v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) f.files.put(name.group(1), v);
            else f.put(name.group(1), new String(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    static void decode(Form f, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
