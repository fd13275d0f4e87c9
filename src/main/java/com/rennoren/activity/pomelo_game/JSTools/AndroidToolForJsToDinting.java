/*
 * Connects a game WebView's JavaScript to native code. Each @JavascriptInterface method packs its
 * arguments into a Bundle, puts that on a Message with a fixed what code, and posts it to the
 * Handler given at construction, so the real work runs on that Handler's thread. buyGameProp,
 * addFriend, buyGameTicket and gameEndAward first do a network call on a new Thread and post its
 * outcome instead of the raw arguments. The Handler is the only state the object keeps, and the
 * what codes and Bundle keys are the whole contract with it.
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
 * class：AndroidToolForJsToDinting
 * Desc： 娃娃机游戏页面的安卓js交互的方法
 **/
@SuppressLint("ParserError")
public class AndroidToolForJsToDinting {

    /**
     * 下面这个handler 和此java对象绑定在一起
     */
    private Handler mHandler;

    /**
     * The Handler receives every message this bridge posts, so it must be ready before the page
     * starts calling in.
     */
    public AndroidToolForJsToDinting(Handler mHandler) {
        this.mHandler = mHandler;
    }


    @JavascriptInterface
    public void shareToFriend(String shareUrl,String game_id,String shareContent,String game_icon) {
        // Passes the four share arguments through unchanged under keys of the same names as code
        // 6. Nothing is checked, so a missing value is stored as null.
        Message mes = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("shareUrl",shareUrl);
        bundle.putString("game_id",game_id);
        bundle.putString("shareContent",shareContent);
        bundle.putString("game_icon",game_icon);

        mes.setData(bundle);
        mes.what = 6;

        mHandler.sendMessage(mes);
    }


    /**
     * buyGameProp
     * @param useUpGameDouNumer  amount
     * @param propName       props_name
     * @param orderNo    order_no
     */
    @JavascriptInterface
    public void buyGameProp(int useUpGameDouNumer, String propName, String orderNo) {
        // Only a negative amount is rejected, with a toast and no request. Zero passes, so a free
        // prop still goes through the balance check.
        if(useUpGameDouNumer < 0) {
            Toast.makeText(BaiYueApp.getContext(), "订单信息错误", Toast.LENGTH_SHORT).show();
        }else {
            /**
             * 开启线程请求地址
             */
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a new thread because getUserCoin makes a network call. The
                    // JavaScript call returns at once, and its result reaches the page side only
                    // through the Handler.
                    String gamedou = NetUtil.getUserCoin(BaiYueApp.userInfo.getUser_id(),BaiYueApp.userInfo.getUser_name());
                    // An empty balance string is handled like an insufficient balance: both paths
                    // post code 14 with an empty Bundle.
                    if(!StringUtil.isEmpty(gamedou)) {
                        // Integer.valueOf expects plain decimal text. Any other text throws
                        // NumberFormatException on this worker thread, and then no message is
                        // posted.
                        int dou = Integer.valueOf(gamedou);
                        // An equal balance counts as enough: with 30 in the account, a prop
                        // costing 30 posts code 11, while one costing 31 posts code 14.
                        if(dou < useUpGameDouNumer){
                            // 证明余额不足，显示充币的界面
                            Message mes = new Message();
                            Bundle bundle = new Bundle();
                            mes.setData(bundle);
                            mes.what = 14;

                            mHandler.sendMessage(mes);
                        }else {
                            Message mes = new Message();
                            Bundle bundle = new Bundle();
                            // Code 11 carries the amount, prop name and order number under these
                            // keys. The fetched balance itself is not passed on.
                            bundle.putInt("useUpGameDouNumer",useUpGameDouNumer);
                            bundle.putString("propName",propName);
                            bundle.putString("orderNo",orderNo);

                            mes.setData(bundle);
                            mes.what = 11;
                            mHandler.sendMessage(mes);
                        }
                    }else {
                        Message mes = new Message();
                        Bundle bundle = new Bundle();
                        mes.setData(bundle);
                        mes.what = 14;
                        AndroidToolForJsToDinting.this.mHandler.sendMessage(mes);
                    }
                }
            });
            t.start();
        }
    }


    /**
     * 添加为好友
     *
     * @param user_id
     * @param user_name
     */
    @JavascriptInterface
    public void addFriend(String user_id,String user_name) {
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // NetUtil.addFriend returns an int status, and only exactly 1 counts as success.
                // Any other value posts code 26 and leaves the local table untouched.
                int k = NetUtil.addFriend(BaiYueApp.userInfo.getUser_id(), user_id);
                if (k == 1) {
                    // The single-argument decode uses the platform default charset and turns '+'
                    // into a space, so 'a%20b+c' becomes 'a b c'.
                    String name = URLDecoder.decode(user_name);
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUser_id(user_id);
                    userInfo.setUser_name(name);

                    DBTools tools = new DBTools(BaiYueApp.getContext());
                    // The row is matched on both the friend's id and the current user's id as
                    // owner, so the same friend stored under another account is not affected.
                    tools.updateFriendDB("user_id=? AND owner_id=?",user_id, BaiYueApp.userInfo.getUser_id(),userInfo);

                    // Code 25 is posted only after the database update has returned.
                    mHandler.sendEmptyMessage(25);
                }else {
                    mHandler.sendEmptyMessage(26);
                }
            }
        });
        t1.start();
    }


    /**
     * 送礼物
     *
     * @param user_id
     * @param user_name
     */
    @JavascriptInterface
    public void sendGift(String user_id,String user_name) {
        // No network call happens here: the target's id and name go out as code 20.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 20;
        bundle.putString("user_name", user_name);
        bundle.putString("user_id", user_id);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 送礼物
     *
     * @param user_id
     * @param user_name
     */
    @JavascriptInterface
    public void sendGiftForCP(String user_id,String user_name, String gift_id, String gift_name, String gift_Charm_value) {
        // Like sendGift plus three gift fields, all kept as strings, including the charm value,
        // under code 35.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 35;
        bundle.putString("user_name", user_name);
        bundle.putString("user_id", user_id);
        bundle.putString("gift_id", gift_id);
        bundle.putString("gift_name", gift_name);
        bundle.putString("gift_Charm_value", gift_Charm_value);

        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }


    /**
     * 加入语音群聊
     *
     * @param teamid
     * @param user_id
     */
    @JavascriptInterface
    public void joinTeam(String teamid, String user_id) {
        // Only teamid is put in the Bundle, under code 21. quitTeam below does the same with code
        // 22.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 21;
        bundle.putString("teamid", teamid);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 退出语音群聊
     *
     * @param teamid
     * @param user_id
     */
    @JavascriptInterface
    public void quitTeam(String teamid, String user_id) {
        Log.e("quitTeam",teamid+"teamid");
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 22;
        bundle.putString("teamid", teamid);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 标记当前游戏状态，游戏主页还是未开始页
     */
    @JavascriptInterface
    public void nowPage(boolean isMain) {
    }

    /**
     * 购买门票
     */
    @JavascriptInterface
    public void buyGameTicket() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The game id and cost come from static fields on BaiYueApp, not from the page, so
                // they must already be set when the page calls this. The returned string is
                // forwarded unparsed as "gold" under code 15.
                String gold = NetUtil.buyGameTicket(BaiYueApp.userInfo.getUser_id(),BaiYueApp.game_id,BaiYueApp.game_cost);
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
     * 游戏结算
     */
    @JavascriptInterface
    public void gameEndAward(String cost,String wintimes) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // cost and wintimes arrive from the page as strings, while the user and game ids
                // come from BaiYueApp. The reply is forwarded unparsed as "gold" under code 16.
                String gold = NetUtil.gameEndAwardNew(BaiYueApp.userInfo.getUser_id(),BaiYueApp.game_id,cost,wintimes);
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
     * 游戏页面读取
     */
    @JavascriptInterface
    public void gamePageLoadRead() {
        // Sends a bare signal with no Bundle. userSpeakBegin and userSpeakOver below do the same
        // with codes 30 and 31.
        mHandler.sendEmptyMessage(27);
    }

    /**
     * 用户说话开始
     */
    @JavascriptInterface
    public void userSpeakBegin() {
        mHandler.sendEmptyMessage(30);
    }

    /**
     * 用户说话结束
     */
    @JavascriptInterface
    public void userSpeakOver() {
        mHandler.sendEmptyMessage(31);
    }

    /**
     * 某个用户信息
     */
    @JavascriptInterface
    public void getUserInfo(String user_id) {
        // Both this method and toUserInfoAct send only user_id, so the Handler can tell them apart
        // only by code 32 or 34.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 32;
        bundle.putString("user_id", user_id);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 跳转到个人信息
     */
    @JavascriptInterface
    public void toUserInfoAct(String user_id) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 34;
        bundle.putString("user_id", user_id);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

}
