/*
 * Drives the login screens under Robolectric against servers started before each test, from the
 * login choice screen through phone password, registration, password reset and the two third-party
 * logins. Each test checks where its path ends: which screen is started next, which user
 * BaiYueApp.userInfo holds, that TalkService was started and which screens finished. Accounts are
 * made up front through NetUtil with fresh numbers from AppStart.phone, so tests share no users.
 * enterPhone and smsCode carry the shared steps: enterPhone leaves the next screen's intent for
 * the caller to read with next, and smsCode must run on a screen that has already asked for a
 * code.
 */
package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppStart.next;
import static com.rennoren.activity.pomelo_game.AppStart.open;
import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login jobs: phone login, registration, password reset, WeChat and QQ login, from the login choice on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    /**
     * Replaces the whole text of the field with this id; a view that is not an EditText throws
     * ClassCastException, and an id not on the screen gives a NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The login choice, its phone row, the number typed and "next" tapped; returns the login choice. */
    private static Activity enterPhone(String phone) throws Exception {
        Activity logins = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        // Tapping the phone row only records the started intent; it is taken from the shadow and
        // handed to open to get the number screen.
        logins.findViewById(R.id.iv_logins_sj).performClick();
        Activity login = open(shadowOf(logins).getNextStartedActivity());
        // The number needs at least ten characters or substring throws; typing a ten-character
        // prefix and then the whole number changes the field twice, and the arrow is read after
        // the last change.
        type(login, R.id.et_phonenumber, phone.substring(0, 10));
        type(login, R.id.et_phonenumber, phone);
        ImageView arrow = login.findViewById(R.id.iv_renext);
        // Both opacity settings are checked, the view's alpha and the image's, so a screen that
        // raises only one of them still fails here.
        assertTrue(arrow.getAlpha() == 1f && arrow.getImageAlpha() == 255);
        arrow.performClick();
        // The login choice is returned rather than the number screen so callers can check later
        // that it finished; the screen the tap opens is read by the caller with next.
        return logins;
    }

    /** Waits until the SMS code has reached the screen (its countdown starts) and returns the code. */
    private static String smsCode(Activity a, String phone) throws Exception {
        // Waiting for the countdown's first value, 60s, ties the lookup to this screen's own
        // request; AppStart.sms can still give null, which the registration test asserts against.
        waitUntil("SMS code sent", () -> "60s".equals(((TextView) a.findViewById(R.id.tv_time)).getText().toString()));
        return AppStart.sms(phone);
    }

    private static String startedService() {
        // Each call takes the oldest unread service start off the application's record, so two
        // calls in one test see two different starts; with none left the chained calls throw
        // NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void phoneLoginRefusesWrongPasswordThenOpensMainTabs() throws Exception {
        String phone = AppStart.phone();
        UserInfo user = NetUtil.registUserNat(phone, "right123", "", "robo", "electric");
        NetUtil.updateUserInfo(user.getUser_id(), "Robo", "1", "0"); // has a nickname: no profile setup
        Activity logins = enterPhone(phone);
        Activity pw = open(next("password screen"));
        assertEquals(PhoneNLoginAct.class, pw.getClass());
        type(pw, R.id.et_phonenumber, "wrong123");
        pw.findViewById(R.id.iv_renext).performClick();
        waitUntil("wrong password toast", () -> "用户密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no screen has been started, so the password screen stays open for the
        // second try.
        assertNull(shadowOf(pw).getNextStartedActivity());
        type(pw, R.id.et_phonenumber, "right123");
        pw.findViewById(R.id.iv_renext).performClick();
        Intent main = next("main screen");
        assertEquals(user.getUser_id(), BaiYueApp.userInfo.getUser_id());
        assertEquals(TalkService.class.getName(), startedService());
        // Both the login choice and the password screen must finish, so neither stays under the
        // main screen.
        assertTrue(logins.isFinishing() && pw.isFinishing());
        AppStart.openTabs((UuAct) open(main));
    }

    @Test
    public void registrationChecksTheSmsCodeThenOpensProfileSetup() throws Exception {
        // a code went to a mistyped number a moment ago; the right number still gets its own
        String mistyped = AppStart.phone();
        // Opening the registration screen directly with the mistyped number and waiting for its
        // code puts an earlier code on record; the later success with the real number's code shows
        // codes are kept per number.
        smsCode(open(new Intent(RuntimeEnvironment.getApplication(), PhoneNumberReAct.class).putExtra("phoneNumber", mistyped)), mistyped);
        String phone = AppStart.phone();
        enterPhone(phone);
        Activity reg = open(next("registration screen"));
        assertEquals(PhoneNumberReAct.class, reg.getClass());
        String code = smsCode(reg, phone);
        assertNotNull("an SMS to this number within the minute", code);
        type(reg, R.id.et_pw, "secret1");
        // Adding one modulo 10000 and padding to four digits always gives a different four-digit
        // code: 0421 becomes 0422 and 9999 becomes 0000. A code that is not numeric makes parseInt
        // throw.
        type(reg, R.id.et_phonenumber, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        int toasts = ShadowToast.shownToastCount();
        reg.findViewById(R.id.iv_renext).performClick();
        // Exactly one toast comes from the tap, and it is the wrong-code message, so no other
        // error was shown first.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_phonenumber, code);
        reg.findViewById(R.id.iv_renext).performClick();
        Intent setup = next("profile setup");
        assertEquals(SetUserInfoAct.class.getName(), setup.getComponent().getClassName());
        assertEquals(TalkService.class.getName(), startedService());
        // Logging in through NetUtil with the typed password returns the id the app stored, so
        // registration saved both the account and its password.
        assertEquals(BaiYueApp.userInfo.getUser_id(), NetUtil.loginUserNat(phone, "secret1").getUser_id());

        // an avatar picked, then its crop backed out of: nothing is uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = open(setup);
        profile.findViewById(R.id.iv_sendusericon).performClick();
        // The avatar tap shows a popup window; its album item is tapped directly on the popup's
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent album = shadowOf(profile).getNextStartedActivity();
        SetUserInfoAct.fileName = "/sdcard/DCIM/Camera/me.jpg"; // picked in the album
        // The album answer carries no data; the picked file reaches the screen only through
        // SetUserInfoAct.fileName, set just above.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, null);
        // The screen started after the album answer is answered RESULT_CANCELED, as when the user
        // backs out of the crop.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        int shown = ShadowToast.shownToastCount();
        // The check needs a pause rather than a condition, so the wait is on the clock: one second
        // later the toast count must be unchanged.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil("a moment after the crop", () -> System.currentTimeMillis() > settled);
        assertEquals("no upload and so no upload failure", shown, ShadowToast.shownToastCount());
    }

    @Test
    public void passwordResetWithTheSmsCodeReplacesThePassword() throws Exception {
        String phone = AppStart.phone();
        NetUtil.registUserNat(phone, "old1234", "", "robo", "electric");
        Activity pw = open(new Intent(RuntimeEnvironment.getApplication(), PhoneNLoginAct.class).putExtra("phoneNumber", phone));
        pw.findViewById(R.id.tv_getpwback).performClick();
        Activity reset = open(shadowOf(pw).getNextStartedActivity());
        assertEquals(SetNewPWAct.class, reset.getClass());
        type(reset, R.id.et_phonenumber, smsCode(reset, phone));
        type(reset, R.id.et_pw, "new1234");
        reset.findViewById(R.id.iv_renext).performClick();
        waitUntil("reset screen closes", reset::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(NetUtil.loginUserNat(phone, "new1234"));
        assertNull(NetUtil.loginUserNat(phone, "old1234"));
    }

    @Test
    public void weChatLoginRegistersTheWeChatProfileAndOpensMain() throws Exception {
        Activity logins = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        logins.findViewById(R.id.iv_logins_wx).performClick();
        Activity wx = open(next("WeChat answers"));
        // The WeChat answer screen is matched by its full class name.
        assertEquals("com.rennoren.activity.pomelo_game.wxapi.WXEntryActivity", wx.getClass().getName());
        assertEquals(UuAct.class.getName(), next("main screen").getComponent().getClassName());
        // The new user's name carries the WeChat-user prefix, so login went through registering
        // the WeChat profile.
        assertTrue(BaiYueApp.userInfo.getUser_name().startsWith("微信用户"));
        assertEquals(TalkService.class.getName(), startedService());
        assertTrue(logins.isFinishing() && wx.isFinishing());
    }

    @Test
    public void qqLoginRegistersTheQqProfileAndOpensMain() throws Exception {
        Activity logins = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        logins.findViewById(R.id.iv_logins_qq).performClick();
        // Unlike WeChat, QQ login shows no screen of its own: the next started activity is already
        // the main screen.
        assertEquals(UuAct.class.getName(), next("main screen").getComponent().getClassName());
        assertTrue(BaiYueApp.userInfo.getUser_name().startsWith("QQ用户"));
        // The city is read back from the server for the stored user, so the QQ profile's city was
        // saved in pinyin form.
        assertEquals("the QQ city in pinyin", "shenzhen", NetUtil.getUserInfoS(BaiYueApp.userInfo.getUser_id()).getCity());
        assertEquals(TalkService.class.getName(), startedService());
        assertTrue(logins.isFinishing());
    }
}
