/*
 * Drives the ME tab for a new user from SignedIn.newUser: the name shown, editing it, and the
 * photo album with its upload and delete paths. Each screen is built with Robolectric from the
 * intent the previous screen started, and results are checked both on screen and through NetUtil.
 * The album checks read PhotoListAct.dataList, a static list, and idle the main looper while
 * waiting on it.
 */
package com.rennoren.activity.pomelo_game;

import static com.rennoren.activity.pomelo_game.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.bean.UserPhotoBean;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs of the ME tab: the own profile and its editing, the photo album. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        stubserver.StubServers.start();
    }

    @Test
    public void meTabShowsTheUserAndEditingSavesTheName() {
        UserInfo me = SignedIn.newUser("阿明");
        // The controller is kept, not just the activity, so the tab can be paused and resumed
        // later.
        ActivityController<UserInfoActivity> tab = Robolectric.buildActivity(UserInfoActivity.class).setup();
        TextView name = tab.get().findViewById(R.id.tv_info_username);
        // contentEquals compares the shown CharSequence as it stands, without converting it to a
        // String.
        waitUntil("ME tab shows the name", () -> "阿明".contentEquals(name.getText()));
        // The id line must end with the user's id after its label.
        assertTrue(((TextView) tab.get().findViewById(R.id.tv_user_id)).getText().toString().endsWith("号：" + me.getUser_id()));

        tab.get().findViewById(R.id.rl_etuserinfo).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class,
                shadowOf(tab.get()).getNextStartedActivity()).setup().get();
        EditText et = edit.findViewById(R.id.et_username);
        assertEquals("阿明", et.getText().toString());
        et.setText("小明");
        edit.findViewById(R.id.bt_save).performClick();
        // The edit screen finishing is the sign that the save answer came back.
        waitUntil("saved", edit::isFinishing);
        assertEquals("小明", NetUtil.getUserInfo(me.getUser_id(), me.getUser_id()).getUser_name());
        assertEquals("小明", BaiYueApp.userInfo.getUser_name());
        // The same name view is read after pausing and resuming, so the resume is what brings the
        // new name onto it.
        tab.pause().resume();
        waitUntil("ME tab shows the new name", () -> "小明".contentEquals(name.getText()));
    }

    @Test
    public void albumPicksAreUploadedAndTheGalleryDeletesThePhotoShown() throws Exception {
        UserInfo me = SignedIn.newUser("阿影");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity tab = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        tab.findViewById(R.id.ll_user_pic).performClick();
        ActivityController<PhotoListAct> list = Robolectric.buildActivity(PhotoListAct.class,
                shadowOf(tab).getNextStartedActivity()).setup();
        waitUntil("an empty album", () -> list.get().findViewById(R.id.ll_photoe).getVisibility() == View.VISIBLE);
        int count = 0;
        for (int picks : new int[]{1, 3}) { // one photo, then three picked at once
            // File names follow the running count: the first round makes p1.jpg, the second p2.jpg
            // to p4.jpg.
            for (int k = 1; k <= picks; k++) AppTestSupport.cameraTakes("p" + (count + k) + ".jpg");
            list.get().findViewById(R.id.tv_uplaodpic).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
            AppTestSupport.pickInAlbum(shadowOf(list.get()).getNextStartedActivity(), picks);
            list.pause().resume();
            // count += picks also updates count; listed is its final copy for the lambda, 1 after
            // the first round and 4 after the second.
            final int listed = count += picks;
            waitUntil(listed + " photos uploaded and listed", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list is refilled on the main thread, 500 ms after the reply
                return PhotoListAct.dataList.size() == listed;
            });
            // One more second of idling lets any second refill land, so a photo listed twice would
            // show in the comparison below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Same ids in the same order as the server's list.
            assertEquals("each listed once, as the server has them", photoIds(NetUtil.getUserPhotoList(me.getUser_id())),
                    photoIds(PhotoListAct.dataList));
        }
        assertEquals(View.GONE, list.get().findViewById(R.id.ll_photoe).getVisibility());
        List<UserPhotoBean> before = NetUtil.getUserPhotoList(me.getUser_id());
        assertEquals(4, before.size());
        assertEquals("each upload its own file", 4, before.stream().map(UserPhotoBean::getPhoto_name).distinct().count());

        GridView grid = list.get().findViewById(R.id.myGrid);
        // The second photo is tapped, but the gallery is moved back to the first before deleting.
        grid.getAdapter().getView(1, null, grid).performClick();
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((ViewPager) gallery.findViewById(R.id.gallery01)).setCurrentItem(0); // swiped back to the first photo
        gallery.findViewById(R.id.gallery_del).performClick();
        waitUntil("deleted", gallery::isFinishing);
        List<UserPhotoBean> after = NetUtil.getUserPhotoList(me.getUser_id());
        assertEquals(3, after.size());
        // What was second before is now first, so the deleted photo is the one shown, not the one
        // tapped.
        assertEquals("the shown photo went", before.get(1).getPhoto_id(), after.get(0).getPhoto_id());
        list.pause().resume();
        waitUntil("the list follows", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return PhotoListAct.dataList.size() == 3;
        });
    }

    private static List<String> photoIds(List<UserPhotoBean> photos) {
        return photos.stream().map(UserPhotoBean::getPhoto_id).collect(Collectors.toList());
    }
}
