/*
 * Checks NetUtil's register, login and user lookup calls against servers started before each test,
 * using fresh numbers from SignedIn.newPhone so no earlier account interferes.
 */
package com.rennoren.activity.pomelo_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NetUtil against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    @Test
    public void registeredPhoneLogsInWithItsPasswordOnly() {
        String phone = SignedIn.newPhone();
        UserInfo made = NetUtil.registUserNat(phone, "pass123", "", "maker", "model");
        assertNotNull(made);
        // A second registration of the same number, even with another password, returns null.
        assertNull("a number registers once", NetUtil.registUserNat(phone, "other99", "", "maker", "model"));
        assertEquals(made.getUser_id(), NetUtil.loginUserNat(phone, "pass123").getUser_id());
        // One extra character in the password is enough for login to return null; an unregistered
        // number returns null too.
        assertNull(NetUtil.loginUserNat(phone, "pass1234"));
        assertNull(NetUtil.loginUserNat(SignedIn.newPhone(), "pass123"));
    }

    @Test
    public void unknownUserReadsAsNoSuchUser() {
        UserInfo me = SignedIn.newUser("阿问");
        // An unknown target id gives a non-null UserAllInfo whose user id is the empty string, not
        // null.
        UserAllInfo nobody = NetUtil.getUserInfo(me.getUser_id(), "999999999");
        assertNotNull(nobody);
        assertEquals("", nobody.getUser_id());
        assertEquals("阿问", NetUtil.getUserInfo(me.getUser_id(), me.getUser_id()).getUser_name());
    }
}
