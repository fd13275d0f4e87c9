/*
 * Carries calls from web-page JavaScript into the app. Most @JavascriptInterface methods do one of
 * two things. Some pack their arguments into a Bundle and send a Message with a fixed what code to
 * the Handler supplied at construction. Others first start a worker thread that calls NetUtil or
 * DBTools, then report the result to that same Handler. The Handler is the only instance state;
 * the session values used come from static BaiYueApp fields such as userInfo, game_id and
 * game_cost. Whatever owns the Handler must understand every what code and Bundle key sent here.
 */
package com.rennoren.activity.pomelo_game.JSTools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.net.URLDecoder;

/**
 * 与js页面的交互js工具类
 */
@SuppressLint("ParserError")
public class AndroidToolForJs {

    /**
     * Every result leaves through this Handler. Calls arrive on bridge threads and worker threads,
     * and Handler.sendMessage may be called from any thread, so handling happens on the Handler's
     * own looper.
     */
    private Handler mHandler;

    /**
     * The handler is stored without a null check; each method that sends a message relies on it
     * being non-null.
     */
    public AndroidToolForJs(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * 游戏中跳转的请求分享给好友
     */
    @JavascriptInterface
    public void shareToFriend(String shareUrl, String game_id, String shareContent, String game_icon) {
        // The four arguments travel under Bundle keys with the same names, and the receiver must
        // read them with code 6.
        Message mes = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("shareUrl", shareUrl);
        bundle.putString("game_id", game_id);
        bundle.putString("shareContent", shareContent);
        bundle.putString("game_icon", game_icon);
        mes.setData(bundle);
        mes.what = 6;
        mHandler.sendMessage(mes);
    }

    /**
     * 消耗游戏豆购买游戏道具
     *
     * @param useUpGameDouNumer 消耗游戏豆的数量
     * @param propName          道具名称
     * @param orderNo           订单好
     */
    @JavascriptInterface
    public void buyGameProp(final int useUpGameDouNumer, final String propName, final String orderNo) {
        // Code 30 goes out before validation. The matching code 31 is sent only at the end of the
        // worker thread, after whichever balance branch ran.
        mHandler.sendEmptyMessage(30);
        // Zero passes this check, so a zero-cost order goes on to the balance check and succeeds
        // whenever the balance parses.
        if (useUpGameDouNumer < 0) {
            Toast.makeText(BaiYueApp.getContext(), "订单信息错误", Toast.LENGTH_SHORT).show();
        } else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // This is a blocking network call, which is why it runs off the bridge thread.
                    // The balance comes back as a string and is parsed below.
                    String gamedou = NetUtil.getUserCoin(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_name());
                    if (!StringUtil.isEmpty(gamedou)) {
                        int dou = Integer.valueOf(gamedou);
                        // An equal balance is enough. For example, balance "50" with cost 80 gives
                        // code 14, while cost 50 gives code 11 with the count, prop name and order
                        // number attached.
                        if (dou < useUpGameDouNumer) {
                            Message mes = new Message();
                            Bundle bundle = new Bundle();
                            mes.setData(bundle);
                            mes.what = 14;
                            mHandler.sendMessage(mes);
                        } else {
                            Message mes = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("useUpGameDouNumer", useUpGameDouNumer);
                            bundle.putString("propName", propName);
                            bundle.putString("orderNo", orderNo);
                            mes.setData(bundle);
                            mes.what = 11;
                            mHandler.sendMessage(mes);
                        }
                    } else {
                        // An empty balance string, as judged by StringUtil.isEmpty, is reported
                        // with the same code 14 and empty Bundle as an insufficient balance.
                        Message mes = new Message();
                        Bundle bundle = new Bundle();
                        mes.setData(bundle);
                        mes.what = 14;
                        mHandler.sendMessage(mes);
                    }
                    mHandler.sendEmptyMessage(31);
                }
            });
            t.start();
        }
    }
    /**
     * 消耗游戏豆购买游戏道具(小游戏)
     *
     * @param useUpGameDouNumer 消耗游戏豆的数量
     * @param propName          道具名称
     * @param orderNo           订单好
     */
    @JavascriptInterface
    public void outsideGameBuyGameProp(final int useUpGameDouNumer, final  String propName, final String orderNo,
                                       final String ext) {
        // Runs the same flow as buyGameProp; the only difference is that the success message also
        // carries ext.
        mHandler.sendEmptyMessage(30);
        if (useUpGameDouNumer < 0) {
            Toast.makeText(BaiYueApp.getContext(), "订单信息错误", Toast.LENGTH_SHORT).show();
        } else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    String gamedou = NetUtil.getUserCoin(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_name());
                    if (!StringUtil.isEmpty(gamedou)) {
                        int dou = Integer.valueOf(gamedou);
                        if (dou < useUpGameDouNumer) {
                            Message mes = new Message();
                            Bundle bundle = new Bundle();
                            mes.setData(bundle);
                            mes.what = 14;
                            mHandler.sendMessage(mes);
                        } else {
                            Message mes = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("useUpGameDouNumer", useUpGameDouNumer);
                            bundle.putString("propName", propName);
                            bundle.putString("orderNo", orderNo);
                            bundle.putString("ext", ext);
                            mes.setData(bundle);
                            mes.what = 11;
                            mHandler.sendMessage(mes);
                        }
                    } else {
                        Message mes = new Message();
                        Bundle bundle = new Bundle();
                        mes.setData(bundle);
                        mes.what = 14;
                        mHandler.sendMessage(mes);
                    }
                    mHandler.sendEmptyMessage(31);
                }
            });
            t.start();
        }
    }

    /**
     * js页面加好友
     *
     * @param user_id
     * @param user_name
     */
    @JavascriptInterface
    public void addFriend(final String user_id, final String user_name) {
        // The network call and the database write both run on this worker thread. The Handler
        // hears only success (25) or failure (26).
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                int addresult = NetUtil.addFriend(BaiYueApp.userInfo.getUser_id(), user_id);
                // Only a return value of exactly 1 counts as added; any other value leads to code
                // 26 with no database change.
                if (addresult == 1) {
                    // The single-argument URLDecoder.decode uses the platform default charset, and
                    // it turns "+" and "%20" into spaces, e.g. "a+b" becomes "a b".
                    String name = URLDecoder.decode(user_name);
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUser_id(user_id);
                    userInfo.setUser_name(name);
                    DBTools tools = new DBTools(BaiYueApp.getContext());
                    // The selection's two placeholders are filled in order: first the friend's id,
                    // then the current user's id as owner.
                    tools.updateFriendDB("user_id=? AND owner_id=?", user_id, BaiYueApp.userInfo.getUser_id(), userInfo);
                    mHandler.sendEmptyMessage(25);
                } else {
                    mHandler.sendEmptyMessage(26);
                }

            }
        });
        t1.start();
    }

    /**
     * 赠送礼物
     *
     * @param user_name
     */
    @JavascriptInterface
    public void sendGift(String user_name, String user_id) {
        // Forwards both the target user's name and id under code 20 with no network call.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 20;
        bundle.putString("user_name", user_name);
        bundle.putString("user_id", user_id);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 加入战队
     *
     * @param teamid
     * @param user_id
     */
    @JavascriptInterface
    public void joinTeam(String teamid, String user_id) {
        Log.e("joinTeam", teamid + "teamid");

        // Only teamid goes into the Bundle, so the receiver of code 21 gets no user id from this
        // call.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 21;
        bundle.putString("teamid", teamid);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 退出战队
     *
     * @param teamid
     * @param user_id
     */
    @JavascriptInterface
    public void quitTeam(String teamid, String user_id) {
        Log.e("quitTeam", teamid + "teamid");

        // As in joinTeam, only teamid is forwarded, here under code 22.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 22;
        bundle.putString("teamid", teamid);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 当前页面状态
     *
     * @param isMain 是否为游戏主页面
     */
    @JavascriptInterface
    public void nowPage(boolean isMain) {

    }

    /**
     * 购买抓娃娃券
     */
    @JavascriptInterface
    public void buyGameTicket() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // game_id and game_cost are read from static BaiYueApp fields at run time, so they
                // must be set before the page calls this. The returned string is sent under "gold"
                // with code 15 exactly as received.
                String gold = NetUtil.buyGameTicket(BaiYueApp.userInfo.getUser_id(), BaiYueApp.game_id, BaiYueApp.game_cost);
                Message msg = new Message();
                msg.what = 15;
                Bundle bundle = new Bundle();
                bundle.putString("gold", gold);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        t.start();
    }

    /**
     * 游戏结束返回积分
     *
     * @param cost
     * @param wintimes
     */
    @JavascriptInterface
    public void gameEndAward(String cost, String wintimes) {
        // cost and wintimes are effectively final, which lets the anonymous Runnable capture them
        // without the final keyword.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The server reply goes unchecked to the Handler under "gold" with code 16.
                String gold = NetUtil.gameEndAwardNew(BaiYueApp.userInfo.getUser_id(), BaiYueApp.game_id, cost, wintimes);
                Message msg = new Message();
                msg.what = 16;
                Bundle bundle = new Bundle();
                bundle.putString("gold", gold);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        t.start();


    }

    /**
     * 用户对着mic说话时调用
     */
    @JavascriptInterface
    public void userSpeakBegin() {
        Log.e("userSpeakBegin", "userSpeakBegin");
    }

    /**
     * 用户对着mic说话结束调用
     */
    @JavascriptInterface
    public void userSpeakOver() {
        Log.e("userSpeakOver", "userSpeakOver");
    }
}
