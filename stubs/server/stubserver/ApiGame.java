// Stand-in for the game server's hall API: games, coins and gold, gifts, charm ranks, tasks, red packets, cash, version.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.*;

/** /api/<method> handlers; see Api for the reply convention */
final class ApiGame {
    static final String PAY_KEY = "ipaynow-stand-in-key";

    /** the published and the lowest supported app version, both "1.0" at the start; publishAppVer changes them */
    static String newVer = APP_VER, suppVer = APP_VER;

    static Object AppVer(Api.Form p) throws Exception {
        return o("new_ver", newVer, "supp_ver", suppVer);
    }

    /** not the app's: publishes new_ver (its APK served at /appVer/1/<new_ver>.apk) and sets supp_ver, each like "1.1" */
    static Object publishAppVer(Api.Form p) {
        if (!p.get("new_ver").matches("\\d+\\.\\d+") || !p.get("supp_ver").matches("\\d+\\.\\d+")) return false;
        files.put("/appVer/1/" + p.get("new_ver") + ".apk", files.get("/appVer/1/" + APP_VER + ".apk"));
        newVer = p.get("new_ver");
        suppVer = p.get("supp_ver");
        return true;
    }

    static Object getShareUrl(Api.Form p) {
        JSONObject u = user(p.get("user_id"));
        return "http://share.example:8099/share.html" + (u == null ? "" : "?invite=" + u.optInt("invite_code"));
    }

    /** every game, the party game too, for the hall's list ("top") and the more-games list alike */
    static Object getGameList(Api.Form p) {
        return new JSONArray(L("games"));
    }

    /** games the user joined, the latest first */
    static Object getUserGameList(Api.Form p) {
        JSONArray a = new JSONArray();
        for (JSONObject g : newest(L("played:" + p.get("user_id")))) a.put(find(L("games"), "gameid", g.optString("gameid")));
        return a;
    }

    static Object joinGame(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id")), g = find(L("games"), "gameid", p.get("game_id"));
        if (u == null || g == null) return 0;
        L("played:" + p.get("user_id")).remove(find(L("played:" + p.get("user_id")), "gameid", p.get("game_id")));
        L("played:" + p.get("user_id")).add(o("gameid", p.get("game_id")));
        inc(u, "plays", 1);
        return g.optString("game_enter") + "&user_id=" + p.get("user_id");
    }

    static Object getUserCoin(Api.Form p) {
        JSONObject u = user(p.get("user_id"));
        return u == null ? 0 : String.valueOf(u.optInt("coin"));
    }

    /** coins for a prop; an order number is used once */
    static Object buyGameProp(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        int amount = num(p.get("amount"), -1);
        if (u == null || amount < 0 || u.optInt("coin") < amount || find(L("orders"), "order_no", p.get("order_no")) != null) return false;
        add(u, "coin", -amount);
        L("orders").add(o("order_no", p.get("order_no"), "user_id", p.get("user_id"), "game_id", p.get("game_id"),
                "amount", amount, "subject", p.get("prop_name"), "ext", p.get("ext"), "st", "paid"));
        return true;
    }

    /** the game's ticket in gold; answers the gold left */
    static Object buyGameTicket(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id")), g = find(L("games"), "gameid", p.get("game_id"));
        int cost = g == null ? num(p.get("game_cost"), 0) : g.optInt("ticket_cost");
        if (u == null || u.optInt("gold") < cost) return 0;
        add(u, "gold", -cost);
        return String.valueOf(u.optInt("gold"));
    }

    /** wins pay cost × wintimes gold; answers the gold */
    static Object gameEndAwardNew(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        if (u == null) return 0;
        add(u, "gold", Math.max(0, num(p.get("cost"), 0)) * Math.max(0, num(p.get("wintimes"), 0)));
        return String.valueOf(u.optInt("gold"));
    }

    /** up to 3 rewarded shares a day, 10 gold each; answers today's count */
    static Object gameShareAward(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        if (u == null) return -1;
        if (daily(u, "gshare", 0) < 3) {
            inc(u, "gshare", 1);
            add(u, "gold", 10);
        }
        return daily(u, "gshare", 0);
    }

    static Object getGiftListByType(Api.Form p) {
        JSONArray a = new JSONArray();
        for (JSONObject g : L("gifts")) if (g.optString("gift_type").equals(p.get("type"))) a.put(g);
        return a;
    }

    /** day "0" today, "1" yesterday; users with charm that day, most first */
    static Object charmRank(Api.Form p) throws Exception {
        final int back = num(p.get("day"), 0);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject u : users.values()) if (daily(u, "charm", back) > 0) l.add(u);
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return daily(b, "charm", back) - daily(a, "charm", back);
            }
        });
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject u : l) r.add(pick(u, "user_id", "user_name").put("charm_value", String.valueOf(daily(u, "charm", back))));
        return page(r, p);
    }

    static Object getCoinValueList(Api.Form p) {
        return new JSONArray(L("coins"));
    }

    /** records the unpaid order and signs the pre-sign text the ipaynow way: md5(text + "&" + md5(key)) */
    static Object makeIpaySign(Api.Form p) throws Exception {
        if (user(p.get("user_id")) == null || find(L("coins"), "cvid", p.get("cvid")) == null) return 0;
        L("orders").add(o("order_no", p.get("order_no"), "user_id", p.get("user_id"), "cvid", p.get("cvid"),
                "currency", p.get("currency"), "subject", p.get("goods"), "st", "unpaid"));
        return md5(p.get("pre_sign") + "&" + md5(PAY_KEY));
    }

    // ---- tasks ----

    private static boolean isDaily(String id) {
        return "1".equals(id) || "2".equals(id) || "6".equals(id);
    }

    private static boolean done(JSONObject u, String key) {
        return isDaily(key.substring(key.length() - 1)) ? daily(u, key, 0) > 0 : u.optInt(key) > 0;
    }

    private static void mark(JSONObject u, String key) throws Exception {
        if (isDaily(key.substring(key.length() - 1))) inc(u, key, 1);
        else u.put(key, 1);
    }

    /** the tasks with the user's progress: task_st "0" to do, "1" to claim, "2" claimed */
    private static List<JSONObject> tasks(JSONObject u) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        String uid = u.optString("user_id");
        int invited = 0;
        for (JSONObject x : users.values()) if (x.optInt("invite_me") == u.optInt("invite_code")) invited++;
        for (JSONObject t : L("tasks")) {
            String id = t.optString("task_id");
            int curr = id.equals("1") ? 1 : id.equals("2") ? daily(u, "gifts", 0) : id.equals("3") ? invited
                    : id.equals("4") ? L("photos:" + uid).size() : id.equals("5") ? (u.optString("clan_id").isEmpty() ? 0 : 1)
                    : daily(u, "plays", 0);
            int fin = t.optInt("finish_num");
            String st = done(u, "claim" + id) ? "2" : !id.equals("3") && curr >= fin ? "1" : "0";
            r.add(new JSONObject(t.toString()).put("curr_num", String.valueOf(id.equals("3") ? curr : Math.min(curr, fin))).put("task_st", st));
        }
        return r;
    }

    static Object getUserTasks(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        return u == null ? new JSONArray() : new JSONArray(tasks(u));
    }

    static Object hasUserTasks(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        return u != null && find(tasks(u), "task_st", "1") != null;
    }

    private static void award(JSONObject u, JSONObject t) throws Exception {
        add(u, "1".equals(t.optString("task_award_type")) ? "coin" : "gold", t.optInt("award_num"));
    }

    static Object getTaskAward(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        JSONObject t = u == null ? null : find(tasks(u), "task_id", p.get("task_id"));
        if (t == null || !"1".equals(t.optString("task_st"))) return false;
        mark(u, "claim" + p.get("task_id"));
        award(u, t);
        return true;
    }

    /** a claimed task pays once more after a share */
    static Object getTaskAwardDouble(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        JSONObject t = u == null ? null : find(tasks(u), "task_id", p.get("task_id"));
        if (t == null || !"2".equals(t.optString("task_st")) || done(u, "double" + p.get("task_id"))) return false;
        mark(u, "double" + p.get("task_id"));
        award(u, t);
        return true;
    }

    // ---- red packets and cash ----

    private static int charmValue(JSONObject u) {
        return Math.min(CHARM_MAX, Math.max(0, daily(u, "charm", 0) - daily(u, "charmhb", 0)));
    }

    static Object getUserRewardHongBaoInfo(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        return u == null ? 0 : o("reward_left", (int) Math.max(0, u.optLong("reward_next") - now()), "charm_value", charmValue(u), "charm_max", CHARM_MAX);
    }

    /** 0 when the timed red packet is ready */
    static Object getUserRewardInfo(Api.Form p) {
        JSONObject u = user(p.get("user_id"));
        return u == null ? -1 : u.optLong("reward_next") <= now() ? 0 : 1;
    }

    /** opens a red packet (hbtype 1 timed, 2 charm) when it is due; the same one until it is taken */
    static Object makeUserReward(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        String type = p.get("hbtype");
        if (u == null || "1".equals(type) && u.optLong("reward_next") > now() || "2".equals(type) && charmValue(u) < CHARM_MAX) return 0;
        if (!u.has("hb" + type)) {
            int coin = rnd.nextBoolean() ? 0 : 5 + rnd.nextInt(16);
            u.put("hb" + type, o("gold", 10 + rnd.nextInt(41), "coin", coin, "currency", coin == 0 ? 0.0 : (10 + rnd.nextInt(91)) / 100.0));
        }
        return u.getJSONObject("hb" + type);
    }

    /** takes the opened packet: gold always, coin and cash when asked ("1") */
    static Object getUserReward(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        String type = p.get("hbtype");
        JSONObject hb = u == null ? null : u.optJSONObject("hb" + type);
        if (hb == null) return 0;
        int coin = "1".equals(p.get("coin")) ? hb.optInt("coin") : 0;
        double cur = "1".equals(p.get("currency")) ? hb.optDouble("currency") : 0;
        add(u, "gold", hb.optInt("gold"));
        add(u, "coin", coin);
        add(u, "cash", cur);
        L("hb:" + u.optString("user_id")).add(o("create_time", String.valueOf(System.currentTimeMillis()), "coin", String.valueOf(coin),
                "currency", cur, "gold", String.valueOf(hb.optInt("gold"))));
        u.remove("hb" + type);
        if ("1".equals(type)) u.put("reward_next", now() + 600);
        else inc(u, "charmhb", CHARM_MAX);
        return 1;
    }

    static Object getCurrRewardTot(Api.Form p) {
        return L("hb:" + p.get("user_id")).size();
    }

    static Object getUserCurrencyRewardList(Api.Form p) {
        return page(newest(L("hb:" + p.get("user_id"))), p);
    }

    static Object getCashInfo(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        if (u == null) return 0;
        int gold = 0, coin = 0;
        for (JSONObject g : L("cg:" + p.get("user_id"))) if ("1".equals(g.optString("cost_type"))) gold++; else coin++;
        return o("left_cash", String.format("%.2f", u.optDouble("cash")), "gold_gift_num", String.valueOf(gold), "coin_gift_num", String.valueOf(coin));
    }

    /** a withdrawal of at least 1 yuan of the cash; under review (withdraw_time 0) until handled */
    static Object userWithdrawProcess(Api.Form p) throws Exception {
        JSONObject u = user(p.get("user_id"));
        double cash = num(p.get("cash"), 0);
        if (u == null || cash < 1 || cash > u.optDouble("cash") || p.get("alipay").trim().isEmpty() || p.get("real_name").trim().isEmpty()) return 0;
        add(u, "cash", -cash);
        L("wd:" + p.get("user_id")).add(o("cash", String.valueOf((int) cash), "create_time", String.valueOf(System.currentTimeMillis()),
                "withdraw_time", "0", "reject_reason", "", "alipay", p.get("alipay"), "real_name", p.get("real_name"), "phone", p.get("phone")));
        return 1;
    }

    static Object selectUserWithdrawList(Api.Form p) {
        return page(newest(L("wd:" + p.get("user_id"))), p);
    }

    /** received gifts paid in coins, the latest first */
    static Object userCoinGiftList(Api.Form p) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : newest(L("cg:" + p.get("user_id")))) if ("2".equals(g.optString("cost_type"))) l.add(g);
        return page(l, p);
    }
}
