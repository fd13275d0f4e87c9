// Stand-in for WeChat's OAuth server (https://api.weixin.qq.com/sns/...): HTTPS on 127.0.0.1:443, codes, tokens and profiles in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The WeChat SDK stand-in (com.tencent.mm.sdk.openapi.WXApp) hands out codes "&lt;account&gt;.&lt;nonce&gt;"; a code is
 * exchanged once for an access_token of that account's openid (one per appid), which /sns/userinfo answers for.
 * The key is stubs/weixin.jks (CN and SAN api.weixin.qq.com), the same file the test JVM trusts.
 */
public class WeixinServer {
    static final String KEYSTORE = "stubs/weixin.jks", PASSWORD = "weixinstub";
    private static HttpsServer server;
    private static final Set<String> usedCodes = new HashSet<String>();
    private static final Map<String, String[]> tokens = new HashMap<String, String[]>(); // access_token -> {openid, account}

    public static synchronized void start() {
        if (server != null) return;
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(KEYSTORE);
            ks.load(in, PASSWORD.toCharArray());
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/sns/", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    byte[] body;
                    try {
                        body = answer(ex.getRequestURI().getPath(), params(ex)).toString().getBytes("UTF-8");
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                    ex.sendResponseHeaders(200, body.length);
                    OutputStream os = ex.getResponseBody();
                    os.write(body);
                    os.close();
                }
            });
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("WeixinServer on 127.0.0.1:443", e);
        }
    }

    private static synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = p.get("code");
            int dot = code == null ? -1 : code.indexOf('.');
            // No secret is asked for or checked in this stub, unlike WeChat, which rejects an
            // access_token request without a valid appsecret; a code with no account part before
            // its dot, or one used before, gives 40029.
            if (!"authorization_code".equals(p.get("grant_type")) || p.get("appid") == null || dot < 1 || !usedCodes.add(code)) {
                return error(40029, "invalid code");
            }
            String account = code.substring(0, dot);
            String openid = "o" + md5(p.get("appid") + "/" + account).substring(0, 27);
            String token = md5(UUID.randomUUID().toString()) + md5(code);
            // Tokens stay valid for the life of the process despite expires_in 7200, unlike
            // WeChat, where they lapse after that many seconds.
            tokens.put(token, new String[]{openid, account});
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", md5(token)).put("openid", openid).put("scope", "snsapi_userinfo")
                    .put("unionid", "u" + md5(account).substring(0, 27));
        }
        if (path.equals("/sns/userinfo")) {
            String[] user = tokens.get(p.get("access_token"));
            if (user == null || !user[0].equals(p.get("openid"))) {
                return error(40001, "invalid credential, access_token is invalid or not latest");
            }
            // Sex, language, location and avatar are fixed here for every user, unlike WeChat,
            // which returns the user's own profile.
            return new JSONObject().put("openid", user[0]).put("nickname", "微信用户" + user[1].substring(0, 4))
                    .put("sex", 1).put("language", "zh_CN").put("city", "Shenzhen").put("province", "Guangdong")
                    .put("country", "CN").put("headimgurl", "http://img.example:8099/image/wxhead.png")
                    .put("privilege", new JSONArray()).put("unionid", "u" + md5(user[1]).substring(0, 27));
        }
        return error(40066, "invalid url");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }

    /** Query and form-body parameters (the app POSTs a form; WeChat also takes them in the query). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String s : new String[]{query, body.toString("UTF-8")}) {
            if (s == null) continue;
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
