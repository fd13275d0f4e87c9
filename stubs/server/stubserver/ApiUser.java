// Stand-in for the game server's account API: sign-up and login, SMS codes, profiles, friends, album, address.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.Store.*;

/** /api/<method> handlers; see Api for the reply convention */
final class ApiUser {

    private static JSONObject phoneUser(String phone) {
        for (JSONObject u : users.values()) if (!phone.isEmpty() && phone.equals(u.optString("phone"))) return u;
        return null;
    }

    private static JSONObject login(JSONObject u) throws Exception {
        u.put("last_login", System.currentTimeMillis());
        return pick(u, "user_id", "user_name", "head_img");
    }

    static Object Register(Api.Form p) throws Exception {
        if (p.get("open_id").isEmpty()) return 0;
        JSONObject u = null;
        for (JSONObject x : users.values())
            if (p.get("open_id").equals(x.optString("open_id")) && p.get("login_type").equals(x.optString("login_type"))) u = x;
        if (u == null) {
            u = newUser(p.get("user_name"));
            u.put("open_id", p.get("open_id")).put("login_type", p.get("login_type")).put("sex", p.get("gender"))
                    .put("city", p.get("city")).put("head_img", p.get("head_img"));
        }
        return login(u);
    }

    static Object checkOpenId(Api.Form p) {
        return phoneUser(p.get("phone")) != null;
    }

    static Object sendSmsPwd(Api.Form p) {
        if (!p.get("phone").matches("1\\d{10}")) return 0;
        String code = String.format("%04d", rnd.nextInt(10000));
        sms.put(p.get("phone"), code);
        return code;
    }

    static Object registUserNat(Api.Form p) throws Exception {
        if (!p.get("phone").matches("1\\d{10}") || p.get("pw").length() < 6 || phoneUser(p.get("phone")) != null) return 0;
        JSONObject u = newUser("");
        u.put("phone", p.get("phone")).put("pw", p.get("pw")).put("imei", p.get("imei")).put("model", p.get("model"));
        return login(u);
    }

    static Object loginUserNat(Api.Form p) throws Exception {
        JSONObject u = phoneUser(p.get("phone"));
        return u == null || !u.optString("pw").equals(p.get("pw")) ? 0 : login(u);
    }

    static Object resetUserPwdNat(Api.Form p) throws Exception {
        JSONObject u = phoneUser(p.get("phone"));
        if (u == null || p.get("pw").length() < 6) return false;
        u.put("pw", p.get("pw"));
        return true;
    }

    static Object createNetEaseUser(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        if (u != null) u.put("nim", true);
        return u != null;
    }

    /** "no such user" is an empty user_id */
    static Object getUserInfo(Api.Form p) throws Exception {
        JSONObject u = user(p.get("other_id"));
        if (u == null) return o("user_id", "");
        return pick(u, "user_id", "user_name", "coin", "gold", "sex", "city", "birthday")
                .put("total_charm", u.optInt("charm_total"))
                .put("fri_st", S("friends:" + p.get("user_id")).contains(p.get("other_id")) ? "1" : "0");
    }

    /** true when the user has red-packet cash to withdraw */
    static Object getUserInfoB(Api.Form p) {
        JSONObject u = user(p.get("user_id"));
        return u != null && u.optDouble("cash") > 0;
    }

    static Object updateUserInfo(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        if (u == null || p.get("user_name").trim().isEmpty()) return false;
        u.put("user_name", p.get("user_name").trim()).put("sex", p.get("sex")).put("birthday", p.get("birthday"));
        return true;
    }

    static Object getFriendList(Api.Form p) throws Exception {
        JSONArray a = new JSONArray();
        for (String id : S("friends:" + p.get("user_id"))) a.put(pick(user(id), "user_id", "user_name"));
        return a;
    }

    private static int befriend(String a, String b) {
        if (user(a) == null || user(b) == null || a.equals(b)) return 0;
        boolean added = S("friends:" + a).add(b);
        S("friends:" + b).add(a);
        S("black:" + a).remove(b);
        return added ? 1 : 0;
    }

    static Object addFriend(Api.Form p) {
        return befriend(p.get("user_id"), p.get("other_id"));
    }

    static Object agreeFriend(Api.Form p) {
        befriend(p.get("user_id"), p.get("other_id"));
        return S("friends:" + p.get("user_id")).contains(p.get("other_id")) ? 1 : 0;
    }

    static Object delFriend(Api.Form p) {
        if (user(p.get("user_id")) == null) return 0;
        S("friends:" + p.get("user_id")).remove(p.get("other_id"));
        S("friends:" + p.get("other_id")).remove(p.get("user_id"));
        return 1;
    }

    static Object delBlack(Api.Form p) {
        S("black:" + p.get("user_id")).remove(p.get("other_id"));
        return user(p.get("user_id")) == null ? 0 : 1;
    }

    static Object reportUser(Api.Form p) throws Exception {
        if (user(p.get("other_id")) == null || p.get("content").trim().isEmpty()) return 0;
        L("reports").add(o("user_id", p.get("user_id"), "other_id", p.get("other_id"), "content", p.get("content"), "time", now()));
        return 1;
    }

    /** the whole album, oldest first */
    static Object getUserPhotoList(Api.Form p) {
        return new JSONArray(L("photos:" + p.get("user_id")));
    }

    /** the newest five */
    static Object getfPhotoList(Api.Form p) {
        List<JSONObject> l = newest(L("photos:" + p.get("user_id")));
        return new JSONArray(l.subList(0, Math.min(5, l.size())));
    }

    static Object delUserPhoto(Api.Form p) {
        for (Iterator<JSONObject> it = L("photos:" + p.get("user_id")).iterator(); it.hasNext(); ) {
            JSONObject ph = it.next();
            if (ph.optString("photo_id").equals(p.get("photo_id"))) {
                it.remove();
                files.remove(disk(p.get("user_id"), "1/" + ph.optString("photo_name")));
                files.remove(disk(p.get("user_id"), "1/s" + ph.optString("photo_name")));
                return true;
            }
        }
        return false;
    }

    private static final AtomicLong uploads = new AtomicLong();

    /** upload: photo_type "0" head image, "1" album photo (with its thumbnail), "2" chat picture, "3" voice; a new name is at most 30 characters, as the chat lists read it */
    static Object uploadFile(Api.Form p) throws Exception {
        String uid = p.get("user_id"), type = p.get("photo_type");
        byte[] data = p.files.get("fileInput");
        if (user(uid) == null || data == null || !type.matches("[0-3]")) return 0;
        String name = System.currentTimeMillis() + "_" + uploads.incrementAndGet() + p.get("img_ext");
        if (type.equals("0")) {
            name = uid + ".jpg";
            files.put(disk(uid, "s" + name), data);
        } else if (type.equals("1")) {
            List<JSONObject> photos = L("photos:" + uid);
            files.put(disk(uid, "1/s" + name), data);
            photos.add(o("photo_id", String.valueOf(photos.isEmpty() ? 1 : photos.get(photos.size() - 1).optInt("photo_id") + 1), "photo_name", name));
        }
        files.put(disk(uid, type.equals("0") ? "" : type + "/") + name, data);
        return o("photo_name", name);
    }

    static Object getUserAddr(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        return u == null ? 0 : pick(u, "real_name", "phone_no", "addr").put("doll_tot", String.valueOf(L("dolls:" + p.get("user_id")).size()));
    }

    static Object updateUserAddr(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        List<String> v = new ArrayList<>();
        for (String k : new String[]{"real_name", "addr", "phone_no"}) v.add(p.get(k).trim());
        if (u == null || v.contains("")) return false;
        u.put("real_name", v.get(0)).put("addr", v.get(1)).put("phone_no", v.get(2));
        return true;
    }
}
