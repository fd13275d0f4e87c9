// Stand-in for the game server's claw-machine API: machines, dolls, catch records, doll shows and comments, invite codes.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static stubserver.Store.*;

/** /api/<method> handlers and the doll-show upload; see Api for the reply convention */
final class ApiDoll {
    static final int SHIP_AFTER = 60;

    static Object getGlobalChatroomid(Api.Form p) {
        return GLOBAL_ROOM;
    }

    /** machine_st 0 off, 1 free, 2 in use (a paid round holds the machine until its result or 40 s) */
    static Object getMachineList(Api.Form p) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject m : L("machines"))
            a.put(new JSONObject(m.toString()).put("machine_st", "0".equals(m.optString("state")) ? 0 : m.optLong("busy_until") > now() ? 2 : 1));
        return a;
    }

    static Object getDollNoticeList(Api.Form p) {
        return new JSONArray(L("notices"));
    }

    static Object getUserShareInfo(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        return u == null ? 0 : pick(u, "invite_code", "invite_me", "use_num");
    }

    /** 1 ok (a free play for both), -3 malformed, 0 unknown code, -5 own code, -6 already entered one */
    static Object processShareInviteCode(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id")), owner = null;
        if (u == null) return 0;
        if (!p.get("code").matches("\\d{7}")) return -3;
        for (JSONObject x : users.values()) if (String.valueOf(x.optInt("invite_code")).equals(p.get("code"))) owner = x;
        if (owner == null) return 0;
        if (owner == u) return -5;
        if (u.optInt("invite_me") != 0) return -6;
        u.put("invite_me", owner.optInt("invite_code"));
        add(u, "use_num", 1);
        add(owner, "use_num", 1);
        return 1;
    }

    /** one free play for the first share of the day */
    static Object addUserShareNum(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        if (u == null || daily(u, "sharenum", 0) > 0) return false;
        inc(u, "sharenum", 1);
        add(u, "use_num", 1);
        return true;
    }

    static Object useShareNum(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        if (u == null || u.optInt("use_num") < 1) return false;
        add(u, "use_num", -1);
        return true;
    }

    /** a round on a free machine, paid with the machine's price in coins */
    static Object buyDollTicket(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id")), m = find(L("machines"), "machine_no", p.get("machine_no"));
        if (u == null || m == null || "0".equals(m.optString("state")) || u.optInt("coin") < m.optInt("doll_cost")) return false;
        add(u, "coin", -m.optInt("doll_cost"));
        m.put("busy_until", now() + 40).put("user_id", p.get("user_id"));
        L("orders").add(o("order_no", p.get("order_no"), "user_id", p.get("user_id"), "machine_no", p.get("machine_no"),
                "amount", m.optInt("doll_cost"), "subject", p.get("subject"), "st", "paid"));
        return true;
    }

    /** for the claw-machine device stand-in: a round ended (num "0" missed, else caught) */
    static Object recordCatch(Api.Form p) throws Exception {
        return user(p.get("user_id")) == null || find(L("machines"), "machine_no", p.get("machine_no")) == null ? 0
                : catchDoll(p.get("user_id"), p.get("machine_no"), p.get("num")) == null ? 2 : 1;
    }

    /** the user's dolls, latest first; claimed dolls ship SHIP_AFTER seconds after the claim */
    static Object getUserDollList(Api.Form p) throws Exception {
        List<JSONObject> dolls = L("dolls:" + p.get("user_id"));
        for (JSONObject d : dolls)
            if ("2".equals(d.optString("period")) && d.optLong("get_time") + SHIP_AFTER < now())
                d.put("period", "3").put("deli_name", "顺丰速运").put("deli_no", "SF" + d.optString("create_time"));
        return page(newest(dolls), p);
    }

    /** claims a caught doll to the stored address */
    static Object updateUserDollInfo(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        JSONObject d = find(L("dolls:" + p.get("user_id")), "create_time", p.get("create_time"));
        if (u == null || d == null || !"1".equals(d.optString("period"))) return false;
        for (String k : new String[]{"real_name", "phone_no", "addr"}) {
            if (u.optString(k).isEmpty()) return false;
            d.put(k, u.optString(k));
        }
        d.put("period", "2").put("get_time", String.valueOf(now()));
        return true;
    }

    static Object getUserDollRecord(Api.Form p) {
        return page(newest(L("records:" + p.get("user_id"))), p);
    }

    static Object getUserDollShowList(Api.Form p) throws Exception {
        JSONArray a = page(newest(L("shows")), p);
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            s.put("comm_tot", String.valueOf(L("comms:" + s.optString("show_id")).size()));
        }
        return a;
    }

    static Object getUserDollShowCommList(Api.Form p) {
        return page(newest(L("comms:" + p.get("show_id"))), p);
    }

    static Object submitUserDollShowComm(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        if (u == null || find(L("shows"), "show_id", p.get("show_id")) == null || p.get("show_conm").trim().isEmpty()) return false;
        L("comms:" + p.get("show_id")).add(o("show_id", p.get("show_id"), "user_id", p.get("user_id"), "user_name", u.optString("user_name"),
                "show_conm", p.get("show_conm"), "create_time", String.valueOf(now())));
        return true;
    }

    /** upload: a show of one of the user's dolls, with its picture; the doll becomes "shared" and pays a free play */
    static Object submitUserDollShow(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        JSONObject d = find(L("dolls:" + p.get("user_id")), "create_time", p.get("create_time"));
        byte[] img = p.files.get("fileInput");
        if (u == null || d == null || img == null || "4".equals(d.optString("period"))) return 0;
        String id = String.valueOf(L("shows").size() + 1), name = System.currentTimeMillis() + p.get("img_ext");
        files.put(disk(p.get("user_id"), "4/" + name), img);
        L("shows").add(o("show_id", id, "user_id", p.get("user_id"), "user_name", u.optString("user_name"), "show_con", p.get("show_con"),
                "img_name", name, "create_time", String.valueOf(now())));
        d.put("period", "4");
        add(u, "use_num", 1);
        return o("show_id", id);
    }
}
