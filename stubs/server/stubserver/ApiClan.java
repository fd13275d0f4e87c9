// Stand-in for the game server's clan API: clans, members, joining and leaving, invite codes, clan icons.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.Store.*;

/** /api/<method> handlers and the clan uploads; see Api for the reply convention */
final class ApiClan {
    static final int CREATE_COST = 100;
    static final int REJOIN_WAIT = 300;

    private static JSONObject clan(String id) {
        return find(L("clans"), "clan_id", id);
    }

    private static boolean nameTaken(String name, String except) {
        JSONObject c = find(L("clans"), "clan_name", name);
        return c != null && !c.optString("clan_id").equals(except);
    }

    /** the clan as the user sees it: his own mem_type, title and remaining ban seconds */
    private static JSONObject view(JSONObject c, JSONObject u) throws Exception {
        boolean in = u != null && c.optString("clan_id").equals(u.optString("clan_id"));
        return pick(c, "clan_id", "clan_name", "clan_notice", "owner_id", "max_member", "createtime", "clan_st")
                .put("curr_member", String.valueOf(members(c.optString("clan_id")).size()))
                .put("mem_type", in ? u.optString("mem_type") : "").put("myTitle", in ? u.optString("title") : "")
                .put("bantime", in ? String.valueOf(Math.max(0, u.optLong("ban_until") - now())) : "0");
    }

    static void leave(JSONObject u) throws Exception {
        u.put("clan_id", "").put("mem_type", "").put("title", "").put("ban_until", 0).put("left_clan", now());
    }

    /** no clan reads as clan_id "0" */
    static Object selfClan(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id")), c = u == null ? null : clan(u.optString("clan_id"));
        return c != null ? view(c, u) : o("clan_id", "0", "clan_name", "", "owner_id", "", "mem_type", "", "myTitle", "", "bantime", "0");
    }

    static Object getClanInfo(Api.Form p) throws Exception {
        JSONObject c = clan(p.get("clan_id"));
        return c == null ? 0 : view(c, user(p.get("user_id")));
    }

    static Object getFamilyList(Api.Form p) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : L("clans")) a.put(view(c, user(p.get("user_id"))));
        return a;
    }

    /** type "0" all members, else those of that mem_type ("1" members, "8" admins, "9" owner) */
    static Object getClanMemListByType(Api.Form p) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject u : members(p.get("clan_id")))
            if (p.get("type").equals("0") || p.get("type").equals(u.optString("mem_type")))
                a.put(pick(u, "user_id", "user_name", "title").put("clan_type", u.optString("mem_type"))
                        .put("lastLoginTime", u.optLong("last_login")));
        return a;
    }

    /** 1 joined, 2 already in a clan, -12 left one too recently, 3 wrong code, 0 full */
    static Object joinClan(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id")), c = clan(p.get("clan_id"));
        if (u == null || c == null) return -1;
        if (!u.optString("clan_id").isEmpty()) return 2;
        if (now() - u.optLong("left_clan") < REJOIN_WAIT) return -12;
        if (!p.get("code").isEmpty() && !p.get("code").equals(c.optString("code"))) return 3;
        if (members(c.optString("clan_id")).size() >= c.optInt("max_member")) return 0;
        u.put("clan_id", c.optString("clan_id")).put("mem_type", "1").put("title", "");
        return 1;
    }

    /** owner only: the code joinClan checks */
    static Object setClanCode(Api.Form p) throws Exception {
        JSONObject c = clan(p.get("clan_id"));
        if (c == null || !c.optString("owner_id").equals(p.get("user_id")) || p.get("code").isEmpty()) return 0;
        c.put("code", p.get("code"));
        return 1;
    }

    /** leaving (user_id == mem_id; the owner leaving dissolves the clan) or removing a member */
    static Object delClanMem(Api.Form p) throws Exception {
        JSONObject op = user(p.get("user_id")), m = user(p.get("mem_id")), c = clan(p.get("clan_id"));
        if (op == null || m == null || c == null || !p.get("clan_id").equals(m.optString("clan_id"))) return 0;
        if (op == m && "9".equals(m.optString("mem_type"))) {
            for (JSONObject x : members(p.get("clan_id"))) leave(x);
            L("clans").remove(c);
        } else if (op == m || "9".equals(op.optString("mem_type")) && op.optString("clan_id").equals(p.get("clan_id"))
                || "8".equals(op.optString("mem_type")) && "1".equals(m.optString("mem_type")) && op.optString("clan_id").equals(p.get("clan_id"))) {
            leave(m);
        } else {
            return 0;
        }
        return 1;
    }

    /** owner only; 2 when another clan has the name */
    static Object updateClanInfo(Api.Form p) throws Exception {
        JSONObject c = clan(p.get("clan_id"));
        if (c == null || !c.optString("owner_id").equals(p.get("user_id")) || p.get("clan_name").trim().isEmpty()) return 0;
        if (nameTaken(p.get("clan_name").trim(), c.optString("clan_id"))) return 2;
        c.put("clan_name", p.get("clan_name").trim()).put("clan_notice", p.get("clan_notice"));
        return 1;
    }

    private static void icon(Api.Form p, String id) {
        byte[] img = p.files.get("fileInput");
        if (img != null) files.put("/clan/" + id + "/s" + id + ".jpg", img);
        else image("/clan/" + id + "/s" + id + ".jpg");
    }

    /** upload: a new clan with its icon, for CREATE_COST coins */
    static Object createClan(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        String name = p.get("clan_name").trim();
        if (u == null || !u.optString("clan_id").isEmpty()) return 2;
        if (name.isEmpty() || nameTaken(name, "") || u.optInt("coin") < CREATE_COST) return 0;
        add(u, "coin", -CREATE_COST);
        String id = String.valueOf(++clanSeq);
        L("clans").add(o("clan_id", id, "clan_name", name, "clan_notice", p.get("clan_notice"), "owner_id", p.get("user_id"),
                "max_member", "50", "createtime", String.valueOf(now()), "clan_st", "1", "code", String.format("%04d", rnd.nextInt(10000))));
        u.put("clan_id", id).put("mem_type", "9").put("title", "族长");
        icon(p, id);
        return o("clan_id", Integer.parseInt(id));
    }

    /** upload: new name, notice and icon of the owner's clan */
    static Object updateClanInfoByImg(Api.Form p) throws Exception {
        Object r = updateClanInfo(p);
        if (!Integer.valueOf(1).equals(r)) return r;
        icon(p, p.get("clan_id"));
        return o("clan_id", Integer.parseInt(p.get("clan_id")));
    }
}
