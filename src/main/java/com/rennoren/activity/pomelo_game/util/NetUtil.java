/*
 * Wraps each game-server call as one form POST through HttpFileUpTool and turns the JSON reply
 * into a status code, a string, a bean or a list. Every public method goes through call and then
 * one of the helpers st, ok, str, opt, one or list. Beans are built by fill, which copies JSON
 * values into fields whose names equal the keys. Methods that need the logged-in user either take
 * its id or read it through me. getFriendList also writes each friend to the local database. Each
 * call blocks the calling thread until the reply arrives or a timeout ends it.
 */
package com.rennoren.activity.pomelo_game.util;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.bean.AppVerBean;
import com.rennoren.activity.pomelo_game.bean.CashInfoBean;
import com.rennoren.activity.pomelo_game.bean.CoinGiftBean;
import com.rennoren.activity.pomelo_game.bean.CoinValueBean;
import com.rennoren.activity.pomelo_game.bean.DollRecordBean;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.GameItemBean;
import com.rennoren.activity.pomelo_game.bean.GiftBean;
import com.rennoren.activity.pomelo_game.bean.HbBean;
import com.rennoren.activity.pomelo_game.bean.MachineBean;
import com.rennoren.activity.pomelo_game.bean.RegisterUserInfo;
import com.rennoren.activity.pomelo_game.bean.ShareInfoBean;
import com.rennoren.activity.pomelo_game.bean.TasksBean;
import com.rennoren.activity.pomelo_game.bean.UserAddrBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserCharmBean;
import com.rennoren.activity.pomelo_game.bean.UserDollBean;
import com.rennoren.activity.pomelo_game.bean.UserHbBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.bean.UserPhotoBean;
import com.rennoren.activity.pomelo_game.bean.UserRewardInfo;
import com.rennoren.activity.pomelo_game.bean.WWJbannerBean;
import com.rennoren.activity.pomelo_game.bean.WWSBean;
import com.rennoren.activity.pomelo_game.bean.WWSComm;
import com.rennoren.activity.pomelo_game.bean.WithdrawBean;
import com.rennoren.activity.pomelo_game.db.DBTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏服务器接口：每个方法向 http://api.example:8099/api/<方法名> 提交表单，
 * 应答为 {"st":状态,"info":数据}。列表从不为 null（失败时为空）。
 */
public class NetUtil {

    /**
     * call appends the method name to this base, so each method string has to match the server's
     * method name exactly.
     */
    private static final String API = "http://api.example:8099/api/";

    /** 提交表单（键值交替），返回应答 JSON，网络或格式错误返回 null */
    private static JSONObject call(String method, String... kv) {
        // Arguments are read two at a time: an odd trailing key is dropped and a null value
        // becomes "". A repeated key keeps its last value. Example: call("x", "a", null, "b")
        // sends a="" and no b.
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        try {
            // Sent as a plain url-encoded form. post gives null on a non-2xx status or an I/O
            // error, and that null is passed on. A body that is not JSON throws into the catch and
            // also gives null.
            String body = HttpFileUpTool.post(API + method, params, null, false);
            return body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int st(String method, String... kv) {
        JSONObject o = call(method, kv);
        // -1 stands both for no usable reply and for a reply without st; any other code passes
        // through unchanged, so callers like addFriend see the server's own values.
        return o == null ? -1 : o.optInt("st", -1);
    }

    private static boolean ok(String method, String... kv) {
        // Only st equal to 1 counts as success; -1, 0 and every other code give false.
        return st(method, kv) == 1;
    }

    private static String str(String def, String method, String... kv) {
        JSONObject o = call(method, kv);
        // optInt without a default gives 0 for a missing st, so that case also falls back to def.
        // info is read as text, so {"st":1,"info":5} returns "5", while {"st":1} returns def.
        return o == null || o.optInt("st") != 1 ? def : o.optString("info", def);
    }

    /** st 不为 1 或失败时返回 null */
    private static <T> T opt(Class<T> c, String method, String... kv) {
        JSONObject o = call(method, kv);
        // info has to be a JSON object; an array or a string there gives null, the same as a
        // failed call.
        JSONObject info = o == null || o.optInt("st") != 1 ? null : o.optJSONObject("info");
        return info == null ? null : fill(c, info);
    }

    /** 从不返回 null：失败时各字符串字段为 "" */
    private static <T> T one(Class<T> c, String method, String... kv) {
        T t = opt(c, method, kv);
        // On failure the bean is filled from an empty object: String fields are "" and numeric
        // fields 0. Callers need no null check, but they cannot tell a failure from an empty
        // record.
        return t != null ? t : fill(c, new JSONObject());
    }

    private static <T> List<T> list(Class<T> c, String method, String... kv) {
        List<T> list = new ArrayList<T>();
        JSONObject o = call(method, kv);
        // st is not checked here. Any reply whose info is an array is read in the server's order,
        // and a missing or non-array info gives an empty list.
        JSONArray a = o == null ? null : o.optJSONArray("info");
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(fill(c, a.optJSONObject(i)));
        }
        return list;
    }

    /** 按字段名把 JSON 的值填进 bean */
    private static <T> T fill(Class<T> c, JSONObject o) {
        // The bean class needs an accessible no-argument constructor; otherwise newInstance fails
        // and the call ends in RuntimeException.
        try {
            T t = c.newInstance();
            // Only fields declared in c itself are set, so inherited fields keep their defaults.
            // Static fields are skipped.
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                String n = f.getName();
                Class<?> type = f.getType();
                f.setAccessible(true);
                // Fields of other types, such as boolean or Integer, keep their defaults. A
                // missing key gives "" for String, 0 for int and long, and 0.0 for double; a
                // non-numeric string also reads as 0.
                if (type == String.class) f.set(t, o.optString(n));
                else if (type == int.class) f.setInt(t, o.optInt(n));
                else if (type == long.class) f.setLong(t, o.optLong(n));
                else if (type == double.class) f.setDouble(t, o.optDouble(n, 0));
            }
            return t;
        } catch (Exception e) {
            // Reflection errors become unchecked, so a bad bean class fails at its first call
            // instead of returning partial data.
            throw new RuntimeException(e);
        }
    }

    private static String me() {
        // Gives an empty id when nobody is logged in; requests are then still sent with
        // user_id="".
        return BaiYueApp.userInfo == null ? "" : BaiYueApp.userInfo.getUser_id();
    }

    // ---- 登录与注册 ----

    public UserInfo Register(RegisterUserInfo r, String manufacturer, String model) throws IOException {
        // Registers with an empty imei.
        return Register(r, "", manufacturer, model);
    }

    public UserInfo Register(RegisterUserInfo r, String imei, String manufacturer, String model) throws IOException {
        // Every registration value goes out as its own form field. opt gives null when st is not 1
        // or info is not an object, and that null becomes the IOException below.
        UserInfo u = opt(UserInfo.class, "Register", "open_id", r.getOpen_id(), "token", r.getToken(),
                "user_name", r.getUser_name(), "gender", r.getGender(), "country", r.getCountry(),
                "province", r.getProvince(), "city", r.getCity(), "login_type", r.getLogin_type(),
                "phone_type", r.getPhone_type(), "head_img", r.getHead_img(), "imei", imei,
                "manufacturer", manufacturer, "model", model);
        if (u == null) throw new IOException("Register failed");
        return u;
    }

    public static boolean checkOpenId(String phone) {
        // True only when the server answers st 1 for this phone number.
        return ok("checkOpenId", "phone", phone);
    }

    public static String sendSmsPwd(String phone) {
        // Returns info as text, or "0" on any failure.
        return str("0", "sendSmsPwd", "phone", phone);
    }

    public static UserInfo registUserNat(String phone, String pw, String imei, String manufacturer, String model) {
        // Returns null on failure, unlike getUserInfo, which never does.
        return opt(UserInfo.class, "registUserNat", "phone", phone, "pw", pw, "imei", imei,
                "manufacturer", manufacturer, "model", model);
    }

    public static UserInfo loginUserNat(String phone, String pw) {
        return opt(UserInfo.class, "loginUserNat", "phone", phone, "pw", pw);
    }

    public static boolean resetUserPwdNat(String phone, String pw) {
        return ok("resetUserPwdNat", "phone", phone, "pw", pw);
    }

    public static boolean createNetEaseUser(String user_id, String user_name) {
        return ok("createNetEaseUser", "user_id", user_id, "user_name", user_name);
    }

    public static AppVerBean AppVer() {
        // Sends no parameters; a failed call gives a bean whose String fields are all "".
        return one(AppVerBean.class, "AppVer");
    }

    // ---- 用户资料、好友、相册 ----

    public static UserAllInfo getUserInfo(String user_id, String other_id) {
        // Never null. A failed load shows as fields equal to "", so checking getUser_id() against
        // "" detects it.
        return one(UserAllInfo.class, "getUserInfo", "user_id", user_id, "other_id", other_id);
    }

    public static UserAllInfo getUserInfoS(String user_id) {
        // The same server method, with one id sent as both user_id and other_id.
        return one(UserAllInfo.class, "getUserInfo", "user_id", user_id, "other_id", user_id);
    }

    public static boolean getUserInfoB(String user_id, String other_id) {
        return ok("getUserInfoB", "user_id", user_id, "other_id", other_id);
    }

    public static boolean updateUserInfo(String user_id, String user_name, String gender, String birthday) {
        // gender goes out under the key sex.
        return ok("updateUserInfo", "user_id", user_id, "user_name", user_name, "sex", gender, "birthday", birthday);
    }

    /** 好友写入本地 FRIENDLIST（登录时 BaiYueApp.userInfo 尚未保存，故显式给出 owner） */
    public static List<UserInfo> getFriendList(String user_id, String page) {
        // The owner id passed in is used for both the request and the database rows. Each friend
        // goes to updateFriendDB with the selection user_id=? AND owner_id=?, bound to the
        // friend's id and then the owner id. A new DBTools is made on every call.
        List<UserInfo> friends = list(UserInfo.class, "getFriendList", "user_id", user_id, "page", page);
        DBTools tools = new DBTools(BaiYueApp.getContext());
        for (UserInfo f : friends) {
            tools.updateFriendDB("user_id=? AND owner_id=?", f.getUser_id(), user_id, f);
        }
        return friends;
    }

    public static int addFriend(String user_id, String other_id) {
        // Returns the raw st so callers can tell server codes apart; -1 means no usable reply.
        return st("addFriend", "user_id", user_id, "other_id", other_id);
    }

    public static int agreeFriend(String user_id, String other_id, String user_name) {
        return st("agreeFriend", "user_id", user_id, "other_id", other_id, "user_name", user_name);
    }

    public static int delFriend(String user_id, String other_id) {
        return st("delFriend", "user_id", user_id, "other_id", other_id);
    }

    public static int delBlack(String user_id, String other_id) {
        return st("delBlack", "user_id", user_id, "other_id", other_id);
    }

    public static int reportUser(String user_id, String other_id, String content) {
        return st("reportUser", "user_id", user_id, "other_id", other_id, "content", content);
    }

    public static List<UserPhotoBean> getUserPhotoList(String user_id) {
        return list(UserPhotoBean.class, "getUserPhotoList", "user_id", user_id);
    }

    public static List<UserPhotoBean> getfPhotoList(String user_id) {
        // Same reply shape as getUserPhotoList; only the server method name differs.
        return list(UserPhotoBean.class, "getfPhotoList", "user_id", user_id);
    }

    public static boolean delUserPhoto(String user_id, String photo_id) {
        return ok("delUserPhoto", "user_id", user_id, "photo_id", photo_id);
    }

    public static UserAddrBean getUserAddr(String user_id) {
        // Never null; a failed call gives empty address fields.
        return one(UserAddrBean.class, "getUserAddr", "user_id", user_id);
    }

    public static boolean updateUserAddr(String user_id, String real_name, String addr, String phone_no) {
        return ok("updateUserAddr", "user_id", user_id, "real_name", real_name, "addr", addr, "phone_no", phone_no);
    }

    // ---- 家族 ----

    public static FamilyInfo selfClan(String user_id) {
        // Uses opt rather than one, so the result is null whenever st is not 1 and callers must
        // check for it.
        return opt(FamilyInfo.class, "selfClan", "user_id", user_id);
    }

    public static FamilyInfo getClanInfo(String user_id, String clan_id) {
        // Never null, unlike selfClan.
        return one(FamilyInfo.class, "getClanInfo", "user_id", user_id, "clan_id", clan_id);
    }

    public static List<FamilyInfo> getFamilyList(String user_id) {
        return list(FamilyInfo.class, "getFamilyList", "user_id", user_id);
    }

    public static List<UserInfo> getClanMemListByType(String clan_id, String type) {
        return list(UserInfo.class, "getClanMemListByType", "clan_id", clan_id, "type", type);
    }

    public static List<UserInfo> getFamilyMemList(String clan_id, String page) {
        return list(UserInfo.class, "getClanMemListByType", "clan_id", clan_id, "type", "0");
    }

    public static String getFamilyMemListStr(String clan_id, String page) {
        // Returns the info array re-serialised as JSON text, or "" when the call fails or info is
        // not an array; st is not checked.
        JSONObject o = call("getClanMemListByType", "clan_id", clan_id, "type", "0");
        return o == null || o.optJSONArray("info") == null ? "" : o.optJSONArray("info").toString();
    }

    public static int joinClan(String user_id, String clan_id) {
        return st("joinClan", "user_id", user_id, "clan_id", clan_id);
    }

    public static int joinClanCode(String user_id, String clan_id, String code) {
        // The same joinClan server method with an extra code field.
        return st("joinClan", "user_id", user_id, "clan_id", clan_id, "code", code);
    }

    public static int setClanCode(String user_id, String clan_id, String code) {
        return st("setClanCode", "user_id", user_id, "clan_id", clan_id, "code", code);
    }

    public static int delClanMem(String user_id, String mem_id, String clan_id) {
        return st("delClanMem", "user_id", user_id, "mem_id", mem_id, "clan_id", clan_id);
    }

    public static int updateClanInfo(String user_id, String clan_notice, String clan_id, String clan_name) {
        return st("updateClanInfo", "user_id", user_id, "clan_notice", clan_notice, "clan_id", clan_id, "clan_name", clan_name);
    }

    // ---- 游戏、礼物、魅力 ----

    public static List<GameItemBean> getTopGameList() {
        // The same server method as getMoreGameList, with top=1 added.
        return list(GameItemBean.class, "getGameList", "top", "1");
    }

    public static List<GameItemBean> getMoreGameList() {
        return list(GameItemBean.class, "getGameList");
    }

    public static List<GameItemBean> getUserGameList(String user_id) {
        return list(GameItemBean.class, "getUserGameList", "user_id", user_id);
    }

    public static String joinGame(String user_id, String game_id, String user_name) {
        // Returns info as text, or "" on failure.
        return str("", "joinGame", "user_id", user_id, "game_id", game_id, "user_name", user_name);
    }

    public static String getUserCoin(String user_id, String user_name) {
        return str("0", "getUserCoin", "user_id", user_id);
    }

    public static boolean buyGameProp(String user_id, String game_id, String order_no, String amount, String prop_name) {
        // Sends an empty ext.
        return buyGameProp(user_id, game_id, order_no, amount, prop_name, "");
    }

    public static boolean buyGameProp(String user_id, String game_id, String order_no, String amount, String prop_name, String ext) {
        return ok("buyGameProp", "user_id", user_id, "game_id", game_id, "order_no", order_no, "amount", amount,
                "prop_name", prop_name, "ext", ext);
    }

    public static String buyGameTicket(String user_id, String game_id, String game_cost) {
        return str("", "buyGameTicket", "user_id", user_id, "game_id", game_id, "game_cost", game_cost);
    }

    public static String gameEndAwardNew(String user_id, String game_id, String cost, String wintimes) {
        return str("", "gameEndAwardNew", "user_id", user_id, "game_id", game_id, "cost", cost, "wintimes", wintimes);
    }

    public static int gameShareAward(String user_id, String game_id) {
        return st("gameShareAward", "user_id", user_id, "game_id", game_id);
    }

    public static List<GiftBean> getGiftListByType(String user_id, String type) {
        return list(GiftBean.class, "getGiftListByType", "user_id", user_id, "type", type);
    }

    public static List<UserCharmBean> yestCharmRank(String user_id, String page, String size) {
        // The same server method as todayCharmRank with day=1; page and size go out as given.
        return list(UserCharmBean.class, "charmRank", "user_id", user_id, "page", page, "size", size, "day", "1");
    }

    public static List<UserCharmBean> todayCharmRank(String user_id, String page, String size) {
        // day=0 selects this ranking.
        return list(UserCharmBean.class, "charmRank", "user_id", user_id, "page", page, "size", size, "day", "0");
    }

    public static String getShareUrl() {
        // Uses the logged-in user's id through me().
        return str("", "getShareUrl", "user_id", me());
    }

    // ---- 充值、福利、红包、提现 ----

    public static List<CoinValueBean> getCoinValueList(String user_id) {
        return list(CoinValueBean.class, "getCoinValueList", "user_id", user_id);
    }

    public static String makeIpaySign(String user_id, String preSignMsg, String order_no, String cvid, String goods, String currency)
            throws UnsupportedEncodingException {
        // preSignMsg goes out under the key pre_sign; the other names match their keys.
        return str("", "makeIpaySign", "user_id", user_id, "pre_sign", preSignMsg, "order_no", order_no, "cvid", cvid,
                "goods", goods, "currency", currency);
    }

    public static List<TasksBean> getUserTasks(String user_id) {
        return list(TasksBean.class, "getUserTasks", "user_id", user_id);
    }

    public static boolean hasUserTasks(String user_id) {
        return ok("hasUserTasks", "user_id", user_id);
    }

    public static boolean getTaskAward(String user_id, String task_id) {
        return ok("getTaskAward", "user_id", user_id, "task_id", task_id);
    }

    public static boolean getTaskAwardDouble(String user_id, String task_id) {
        return ok("getTaskAwardDouble", "user_id", user_id, "task_id", task_id);
    }

    public static int getUserRewardInfo() {
        // Returns the raw st as the result, with -1 for no reply.
        return st("getUserRewardInfo", "user_id", me());
    }

    public static UserRewardInfo getUserRewardHongBaoInfo() {
        return opt(UserRewardInfo.class, "getUserRewardHongBaoInfo", "user_id", me());
    }

    public static UserHbBean makeUserReward(int hbtype) {
        // hbtype goes out as its decimal string.
        return opt(UserHbBean.class, "makeUserReward", "user_id", me(), "hbtype", String.valueOf(hbtype));
    }

    public static void getUserReward(String coin, String currency, int hbtype) {
        // The reply is discarded, so the caller is never told whether the call failed.
        call("getUserReward", "user_id", me(), "coin", coin, "currency", currency, "hbtype", String.valueOf(hbtype));
    }

    public static int getCurrRewardTot() {
        return st("getCurrRewardTot", "user_id", me());
    }

    public static List<HbBean> getUserCurrencyRewardList(String user_id, String page, String size) {
        return list(HbBean.class, "getUserCurrencyRewardList", "user_id", user_id, "page", page, "size", size);
    }

    public static CashInfoBean getCashInfo(String user_id) {
        // Never null; a failed call gives a bean of defaults.
        return one(CashInfoBean.class, "getCashInfo", "user_id", user_id);
    }

    public static int userWithdrawProcess(String user_id, String cash, String alipay, String real_name, String phone) {
        // Returns the raw st so the caller can tell the server's codes apart.
        return st("userWithdrawProcess", "user_id", user_id, "cash", cash, "alipay", alipay, "real_name", real_name, "phone", phone);
    }

    public static List<WithdrawBean> selectUserWithdrawList(String user_id, String page, String size) {
        return list(WithdrawBean.class, "selectUserWithdrawList", "user_id", user_id, "page", page, "size", size);
    }

    public static List<CoinGiftBean> userCoinGiftList(String user_id, String page, String size) {
        return list(CoinGiftBean.class, "userCoinGiftList", "user_id", user_id, "page", page, "size", size);
    }

    // ---- 娃娃机、分享 ----

    public static String getGlobalChatroomid() {
        // Sends no parameters; returns info as text, or "" on failure.
        return str("", "getGlobalChatroomid");
    }

    public static List<MachineBean> getMachineList(String user_id) {
        return list(MachineBean.class, "getMachineList", "user_id", user_id);
    }

    public static List<WWJbannerBean> getDollNoticeList(String user_id) {
        return list(WWJbannerBean.class, "getDollNoticeList", "user_id", user_id);
    }

    public static ShareInfoBean getUserShareInfo(String user_id) {
        // Null whenever st is not 1 or info is not an object.
        return opt(ShareInfoBean.class, "getUserShareInfo", "user_id", user_id);
    }

    public static int processShareInviteCode(String user_id, String code) {
        return st("processShareInviteCode", "user_id", user_id, "code", code);
    }

    public static boolean addUserShareNum(String user_id) {
        return ok("addUserShareNum", "user_id", user_id);
    }

    public static boolean useShareNum(String user_id) {
        return ok("useShareNum", "user_id", user_id);
    }

    public static boolean buyDollTicket(String user_id, String machine_no, String order_no, String amount, String subject) {
        // True only for st 1.
        return ok("buyDollTicket", "user_id", user_id, "machine_no", machine_no, "order_no", order_no, "amount", amount,
                "subject", subject);
    }

    public static List<UserDollBean> getUserDollList(String user_id, String page, String size) {
        return list(UserDollBean.class, "getUserDollList", "user_id", user_id, "page", page, "size", size);
    }

    public static boolean updateUserDollInfo(String user_id, String create_time) {
        // create_time is sent exactly as given.
        return ok("updateUserDollInfo", "user_id", user_id, "create_time", create_time);
    }

    public static List<DollRecordBean> getUserDollRecord(String user_id, String page, String size) {
        return list(DollRecordBean.class, "getUserDollRecord", "user_id", user_id, "page", page, "size", size);
    }

    public static List<WWSBean> getUserDollShowList(String user_id, String page, String size) {
        return list(WWSBean.class, "getUserDollShowList", "user_id", user_id, "page", page, "size", size);
    }

    public static List<WWSComm> getUserDollShowCommList(String user_id, String show_id, String page, String size) {
        return list(WWSComm.class, "getUserDollShowCommList", "user_id", user_id, "show_id", show_id, "page", page, "size", size);
    }

    public static boolean submitUserDollShowComm(String user_id, String user_name, String show_id, String content) {
        // content goes out under the key show_conm.
        return ok("submitUserDollShowComm", "user_id", user_id, "user_name", user_name, "show_id", show_id, "show_conm", content);
    }
}
