/*
 * Drives the coin purchase, welfare, gift and cash-out screens for signed-in users against servers
 * started before each test, and checks both what the screens show and what NetUtil reads back from
 * the server afterwards. Screens are built with Robolectric, and answers are awaited with
 * waitUntil or by idling the main looper. A gift is sent over a separate PomeloClient connection,
 * so the gift screen sees it as coming from another device. The last two tests also check that
 * answers arriving after a screen is closed put no popup or dialog on it.
 */
package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.bean.TasksBean;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.bean.WithdrawBean;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.websocket.PomeloClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.List;

/** Jobs around coins and cash: buying coins (unpaid), welfare tasks and red packets, gifts and withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    /**
     * The newest popup window the application has shown, or null when none has been shown in this
     * test.
     */
    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the user's gold from the server, with the id as both viewer and viewed user; the value
     * must be a plain integer string or parseInt throws.
     */
    private static int gold(String id) {
        return Integer.parseInt(NetUtil.getUserInfo(id, id).getGold());
    }

    @Test
    public void buyingCoinsEndsUnpaidAndAddsNone() {
        UserInfo me = SignedIn.newUser("阿付");
        ActivityController<PayGameDouActivity> pay = Robolectric.buildActivity(PayGameDouActivity.class).setup();
        GridView offers = pay.get().findViewById(R.id.myGrid);
        // Both halves are needed: the balance text and the offer grid's adapter are filled
        // separately.
        waitUntil("balance and offers", () -> "200".equals(text(pay.get(), R.id.tv_gamedou)) && offers.getAdapter() != null);
        assertEquals(6, offers.getAdapter().getCount());
        // getView with a null convertView builds the second offer's row fresh, without the grid
        // having laid it out.
        View offer = offers.getAdapter().getView(1, null, offers);
        assertEquals("￥30购买", ((TextView) offer.findViewById(R.id.bt_paygoldyuan)).getText().toString());
        offer.findViewById(R.id.rl_paygrid).performClick();
        // Idling the main looper runs what the tap posted, so the payment popup exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        popup().getContentView().findViewById(R.id.item_wxpay).performClick();
        waitUntil("the billing answer", () -> "订单支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // The screen showed 200 and the server still reports 200 coins, so the cancelled payment
        // added nothing.
        assertEquals("no coins added", "200", NetUtil.getUserInfo(me.getUser_id(), me.getUser_id()).getCoin());
    }

    @Test
    public void welfareTaskAwardAndTimedRedPacketPayOut() throws Exception {
        UserInfo me = SignedIn.newUser("阿福");
        String id = me.getUser_id();
        // leaving while the packet is being opened: its late answer opens nothing on the closed screen
        WealActivity closed = Robolectric.buildActivity(WealActivity.class).setup().get();
        ListView closedRows = closed.findViewById(R.id.lv_weallist);
        // Seven rows: the red packet in row 0 and six tasks after it.
        waitUntil("the red packet row", () -> closedRows.getAdapter() != null && closedRows.getAdapter().getCount() == 7);
        closedRows.getAdapter().getView(0, null, closedRows).findViewById(R.id.iv_timehb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        closed.findViewById(R.id.bt_back).performClick();
        // For two seconds the main looper is idled every 30 ms, so any late answer to the packet
        // tap gets to run on the closed screen before the check.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(30)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull("no packet popup after leaving", popup());

        WealActivity weal = Robolectric.buildActivity(WealActivity.class).setup().get();
        ListView rows = weal.findViewById(R.id.lv_weallist);
        waitUntil("red packets and six tasks", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 7);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.bt_task).performClick();
        // Task state 2 is the claimed state; the wait polls the adapter item, since getView builds
        // a new row each time.
        waitUntil("the sign-in task claimed", () -> "2".equals(((TasksBean) rows.getAdapter().getItem(1)).getTask_st()));
        assertEquals(510, gold(id));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_timehb).performClick();
        waitUntil("the red packet opened", () -> popup() != null && popup().isShowing());
        View take = popup().getContentView().findViewById(R.id.ll_buttonlayout);
        (take != null ? take : popup().getContentView().findViewById(R.id.bt_back)).performClick();
        waitUntil("the packet's gold taken", () -> gold(id) > 510);
        assertEquals(1, NetUtil.getCurrRewardTot());
        assertEquals("the next packet waits", 1, NetUtil.getUserRewardInfo());
        waitUntil("its countdown", () -> !"0".equals(((TasksBean) rows.getAdapter().getItem(0)).getAward_num()));
        // Seconds left are award_num minus WealActivity.time_Current; 3725 seconds formats as
        // 01:02:05, since 3725/3600 = 1, 3725/60%60 = 2 and 3725%60 = 5.
        int left = Integer.parseInt(((TasksBean) rows.getAdapter().getItem(0)).getAward_num()) - WealActivity.time_Current;
        assertEquals("the time left, in the device's zone", String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60),
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_task)).getText().toString());
    }

    @Test
    public void giftsAndCashShownAndAWithdrawalRequested() throws Exception {
        UserInfo other = NetUtil.registUserNat(SignedIn.newPhone(), SignedIn.PASSWORD, "", "robo", "electric");
        // Relies on the servers already holding this account with this password; the gift below is
        // sent to it.
        UserInfo me = NetUtil.loginUserNat("13800000003", "123456");
        // Saved to the local database before the gift screen is built, so the screens below run
        // for this account.
        new DBTools(app).saveUserInfo(me);
        giftFromAnotherDevice(other.getUser_id(), me.getUser_id(), "1102");
        HandGiftAct gifts = Robolectric.buildActivity(HandGiftAct.class).setup().get();
        // Waiting for the cash text also covers the gift counts, which are read right after.
        waitUntil("gift and cash numbers", () -> "12.50".equals(text(gifts, R.id.tv_mysavem)));
        assertTrue(text(gifts, R.id.tv_handicongiftnumber).endsWith("豆礼物1个"));
        assertEquals("收到金币礼物0个", text(gifts, R.id.tv_handgoldgiftnumber));

        gifts.findViewById(R.id.bt_getmym).performClick();
        BeGetAct cashOut = Robolectric.buildActivity(BeGetAct.class, shadowOf(gifts).getNextStartedActivity()).setup().get();
        waitUntil("cash to withdraw", () -> "12.50".equals(text(cashOut, R.id.tv_leftcash)));
        ((EditText) cashOut.findViewById(R.id.et_cash)).setText("13");
        cashOut.findViewById(R.id.bt_getcash).performClick();
        // 13 is above the 12.50 shown, so the tap starts no screen.
        assertNull("more than the cash is refused", shadowOf(cashOut).getNextStartedActivity());
        ((EditText) cashOut.findViewById(R.id.et_cash)).setText("5");
        cashOut.findViewById(R.id.bt_getcash).performClick();
        // 5 fits and the tap starts the form screen; its intent is kept to build a second form
        // later.
        Intent toForm = shadowOf(cashOut).getNextStartedActivity();
        GetCashInfoAct form = Robolectric.buildActivity(GetCashInfoAct.class, toForm).setup().get();
        requestCash(form);
        waitUntil("request accepted", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_buttonlayout).performClick();
        // Two screens are started on confirm and read in start order: the withdrawal list first,
        // then the gift screen.
        assertEquals(GetInfoListAct.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HandGiftAct.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // 12.50 minus the 5 requested leaves 7.50.
        assertEquals("7.50", NetUtil.getCashInfo(me.getUser_id()).getLeft_cash());
        // First page of at most ten records; the only request so far, for 5, is the first record.
        List<WithdrawBean> records = NetUtil.selectUserWithdrawList(me.getUser_id(), "1", "10");
        assertEquals("5", records.get(0).getCash());
        assertEquals("under review", "0", records.get(0).getWithdraw_time());

        // a second request, the user going back before its answer: no dialog is left on the closed screen
        SharedPreferences requested = app.getSharedPreferences("userget", Activity.MODE_PRIVATE);
        // Clearing the file means the wait below can pass only once the second request's answer
        // writes the user id into it; an entry left from the first request cannot satisfy it.
        requested.edit().clear().commit();
        // Dialogs shown so far, including the first request's confirmation dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        GetCashInfoAct again = Robolectric.buildActivity(GetCashInfoAct.class, toForm).setup().get();
        requestCash(again);
        // Back is tapped right after submitting, before the answer arrives.
        again.findViewById(R.id.bt_back).performClick();
        waitUntil("the second request answered", () -> requested.contains(me.getUser_id()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no dialog after leaving", dialogs, ShadowDialog.getShownDialogs().size());
        // The request still reached the server: 7.50 minus 5 leaves 2.50.
        assertEquals("2.50", NetUtil.getCashInfo(me.getUser_id()).getLeft_cash());
    }

    /**
     * Fills the form's name, account and phone fields, then taps submit.
     */
    private static void requestCash(GetCashInfoAct form) {
        ((EditText) form.findViewById(R.id.et_usertruename)).setText("林小鹿");
        ((EditText) form.findViewById(R.id.et_useralid)).setText("xiaolu@alipay.example");
        ((EditText) form.findViewById(R.id.et_userphonenumber)).setText("13800000003");
        form.findViewById(R.id.bt_getcashbt).performClick();
    }

    /** another player, on his own device, gives a gift through the chat connector as TalkService.sendGift does */
    private static void giftFromAnotherDevice(String from, String to, String giftId) throws Exception {
        PomeloClient c = new PomeloClient(new URI("ws://connector.example:3014"));
        // The flag and the two replies live in arrays because locals captured by a lambda must be
        // effectively final; reply[0] is the enter answer, reply[1] the gift answer.
        boolean[] up = {false};
        JSONObject[] reply = {null, null};
        // The handshake handler sets the flag, and no request is sent before it is set.
        c.setOnHandshakeSuccessHandler((client, json) -> up[0] = true);
        c.connect();
        waitUntil("connected", () -> up[0]);
        // The sender enters the connector first, under the giver's id and a sender name; the gift
        // request goes out only after this answer.
        c.request("connector.entryHandler.enter", new JSONObject().put("user_id", from).put("user_name", "赠送者").toString(),
                m -> reply[0] = m.getBodyJson());
        waitUntil("entered", () -> reply[0] != null);
        // The gift request names the gift id and the receiving user; create_time is the current
        // time in milliseconds as a string.
        c.request("ochat.ochatHandler.buyGift", new JSONObject().put("msg", "送你").put("gift_id", giftId).put("target_user", to)
                .put("target_name", "").put("game_id", "").put("user_name", "赠送者")
                .put("create_time", String.valueOf(System.currentTimeMillis())).toString(), m -> reply[1] = m.getBodyJson());
        waitUntil("gift sent", () -> reply[1] != null);
        // The client is closed before the gift answer's code is checked, so a failed check leaves
        // no open connection.
        c.close();
        // The gift counts as sent only when the answer's code is 200.
        assertEquals(200, reply[1].getInt("code"));
    }
}
