/*
 * Shows another user's profile: a full-width square avatar, basic details, clan, up to three photo
 * thumbnails and up to five game icons, plus chat, add-friend, more-actions and a gift panel.
 * Network calls run on short-lived background threads that write results into fields, several of
 * them static, and then post a message code to the handler, which updates views on the UI thread.
 * onResume starts the profile load. The gift panel is filled only after sendGiftC fetches the gift
 * list and the viewer's own balances, and a gift can be sent only after a tile is selected. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reacts to gift results
 * by refreshing balances and flying a gift across the screen.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.GameItemBean;
import com.rennoren.activity.pomelo_game.bean.GiftBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.bean.UserPhotoBean;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.LoadDialog;

import java.net.URLDecoder;
import java.util.List;

/**
 * Serves as the click listener for the buttons and gift tiles wired up in onCreate; onClick
 * dispatches on the view id.
 */
public class OtherUserInfoActivity extends Activity implements
        View.OnClickListener {

    /**
     * Message codes read by the handler below. Each background thread writes the field that the
     * matching case reads, then posts the code. LOADINGSTART and LOADINGOVER show and dismiss the
     * loading dialog.
     */
    private static final int APANIM = 9;
    /**
     * Photo list of the viewed user. The photo thread writes it, and the USERPHOTOLIST case and
     * setOnePhoto read it. Because it is static, every instance of this activity shares it.
     */
    public static List<UserPhotoBean> list;
    public static final int ADDBLACKLISTOK = 3;
    private static final int REMOVEBLACKOK = 2;
    private static final int USERINFOOK = 1;
    private static final int SENDGIFTOVER = 7;
    private static final int USERGAMELIST = 12;
    private static final int SETGIFTLAYOUT = 6;
    private static final int SETNEWGIFT = 8;
    public static final int LOADINGSTART = 10;
    public static final int LOADINGOVER = 11;
    private static final int USERPHOTOLIST = 5;
    /**
     * Profile of the viewed user. It is replaced on each onResume load, after REFRECH and after a
     * gift broadcast, and it is static. toUserGameList, toPhotoList and talkToHim read it without
     * a null check, so they expect the first load to have finished.
     */
    public static UserAllInfo userAllInfo;
    private LinearLayout ll_photolist, ll_giftbgtwo, ll_giftbgone,
            ll_giftbgthree, ll_giftbgfour, ll_user_gamelist,
            ll_botton_layout2, ll_sendgiftbg;
    private RelativeLayout rl_userinfo_jiazu, rl_sendgift;
    private Button bt_moreman, bt_userinfoback, bt_sendgift;
    private LinearLayout bt_other_talk, bt_other_talk2, bt_other_addfriend,
            bt_other_sendp, bt_other_sendp2;
    private ImageView iv_photoone, iv_phototwo, iv_usersexpic, iv_checkboxone,
            iv_checkboxtwo, iv_checkboxthree, iv_checkboxfour, iv_giftone,
            iv_giftpone, iv_gifttwo, iv_giftptwo, iv_giftthree, iv_giftpthree,
            iv_giftfour, iv_giftpfour, iv_gotopay, iv_photothree,
            iv_hasfamily, iv_sendedgift;
    private TextView tv_info_username, tv_userinfo_diqu, tv_userinfo_userage,
            tv_userinfo_userid, tv_userinfo_jiazu, tv_mygamedou, tv_giftnameone,
            tv_giftpaynoone, tv_mygamegold, tv_giftnametwo, tv_giftpaynotwo,
            tv_giftnamethree, tv_giftpaynothree, tv_giftnamefour,
            tv_giftpaynofour, tv_usercharm, tv_sendedgiftname;
    private LoadDialog dialog;
    private MsgReceiver msgReceiver;
    private Animation myAnimation;
    private ImageView iv_gameone, iv_gametwo, iv_gamethree, iv_gamefour,
            iv_gamefive, iv_userpic;
    /**
     * Side length in pixels of each photo thumbnail, set to a third of the screen width in
     * onCreate; swidth holds the same value for game icons.
     */
    public int lwidth;
    /**
     * Selected gift tile: 1 to 4, or 0 when none is chosen. The giftList index is this value minus
     * one. sendGiftC resets it to 0, and the send button refuses 0.
     */
    private int giftCheckNo;
    private int screenWidth, swidth;
    /**
     * Id of the viewed user, read from the talkUserId extra in onCreate. It stays null if that
     * extra is missing.
     */
    private String talkUserId;
    private int screenHeight;
    private FamilyInfo familyInfo, myFamilyInfo;
    /**
     * Game list of the viewed user, written by the onResume thread and read by the USERGAMELIST
     * case and setOneGame; static like list.
     */
    public static List<GameItemBean> gamelist;
    /**
     * Gifts offered in the panel, loaded by sendGiftC. Tiles one to four show its first four
     * entries.
     */
    private List<GiftBean> giftList;
    /**
     * The viewer's own profile. Its coin and gold balances are shown in the gift panel and checked
     * against gift costs.
     */
    private UserAllInfo selfUserInfo;
    private LinearLayout ll_gamelist, ll_giftbg;
    private RelativeLayout rl_giftbgl;

    public OtherUserInfoActivity() {
        super();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_userinfoback:
                finish();
                break;
            case R.id.ll_giftbgone:
                setGiftCheckOne();// 礼物选择
                break;
            case R.id.ll_giftbgtwo:
                setGiftCheckTwo();// 礼物选择
                break;
            case R.id.ll_giftbgthree:
                setGiftCheckThree();// 礼物选择
                break;
            case R.id.ll_giftbgfour:
                setGiftCheckFour();// 礼物选择
                break;
            case R.id.iv_gotopay:
                toPay();//跳转到支付
                break;
            case R.id.bt_sendgift:
                // 0 means no tile has been picked since the panel was opened, so only a toast is
                // shown.
                if (giftCheckNo == 0) {
                    Toast.makeText(this, "请选择要送出的礼物 ",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Tile n maps to list index n - 1. The gift goes through TalkService with the
                    // current time in milliseconds, as a string, as the fourth argument.
                    GiftBean gift = giftList.get(giftCheckNo - 1);
                    TalkService.sendGift(gift.getGift_id(),
                            userAllInfo.getUser_name(),
                            userAllInfo.getUser_id(),
                            System.currentTimeMillis() + "",
                            gift.getGift_name(), gift.getCharm_value());
                }
                break;
            case R.id.rl_userinfo_jiazu:
                // Opens the clan page only when the viewed user has a clan id. CLEAR_TOP closes
                // the activities above an existing FamilyActivity in the task instead of stacking
                // a new one.
                if (familyInfo != null
                        && !StringUtil.isEmpty(familyInfo.getClan_id())) {
                    Intent intent1 = new Intent(this, FamilyActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("clan_id", familyInfo.getClan_id());
                    bundle1.putString("clan_name", familyInfo.getClan_name());
                    intent1.putExtras(bundle1);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 弹出除此以外的页面
                    startActivity(intent1);
                }
                break;
            case R.id.ll_user_gamelist:
                toUserGameList();// 跳转到游戏列表
                break;
            case R.id.bt_moreman:
                // All three profile objects must be loaded because their fields are copied into
                // the extras; otherwise the tap is ignored.
                if (userAllInfo == null || myFamilyInfo == null
                        || familyInfo == null)
                    return;
                Intent intent2 = new Intent(this, OtherMoreActivity.class);
                Bundle bundle = new Bundle();
                // 好友状态 族长id 我的权限 对方家族权限 家族id
                bundle.putString("fri_st", userAllInfo.getFri_st());
                bundle.putString("owner_id", familyInfo.getOwner_id());
                bundle.putString("myMem", myFamilyInfo.getMem_type());
                bundle.putString("memType", familyInfo.getMem_type());
                bundle.putString("clan_id", familyInfo.getClan_id());
                intent2.putExtras(bundle);
                startActivity(intent2);
                break;
            case R.id.bt_other_talk:
                // 私聊信息页面
                talkToHim();
                break;
            case R.id.bt_other_addfriend:
                // 加为好友
                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Showing the dialog is posted to the handler because this code runs off
                        // the UI thread. The failure branch dismisses it directly; the success
                        // branch leaves that to the REFRECH case.
                        handler.sendEmptyMessage(LOADINGSTART);
                        // A return value of 1 counts as success; any other value takes the failure
                        // branch.
                        if (NetUtil.addFriend(BaiYueApp.userInfo.getUser_id(),
                                talkUserId) == 1) {
                            // The stored name is URL-decoded, the same form that initView writes
                            // to the friend table.
                            String name = URLDecoder.decode(userAllInfo
                                    .getUser_name());// 都以这个为主
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUser_id(talkUserId);
                            userInfo.setUser_name(name);
                            DBTools dBTools = new DBTools(BaiYueApp
                                    .getContext());
                            // The friend row is selected by the viewed user's id and the current
                            // user's id as owner.
                            dBTools.updateFriendDB("user_id=? AND owner_id=?",
                                    talkUserId, BaiYueApp.userInfo.getUser_id(), userInfo);
                            // REFRECH, posted after 500 ms, sends the greeting message, reloads
                            // the profile and dismisses the dialog.
                            handler.sendEmptyMessageDelayed(REFRECH, 500);
                        }else{
                        	  handler.sendEmptyMessage(LOADINGOVER);
                        }
                    }

                });
                t1.start();
                break;
            case R.id.bt_other_sendp:
                // 赠送礼物
                sendGiftC();
                break;
            case R.id.bt_other_talk2:
                // 私聊信息页面
                talkToHim();
                break;
            case R.id.bt_other_sendp2:
                // 赠送礼物
                sendGiftC();
                break;
            case R.id.bt_other_removeblacklist:
                // 移除黑名单
                Thread t2 = new Thread(new Runnable() {
                    public void run() {
                        // Success posts a toast and then REFRECH, which reloads the profile and
                        // clan data. Nothing is posted on failure, and no loading dialog is
                        // involved.
                        if (NetUtil.delBlack(BaiYueApp.userInfo.getUser_id(),
                                talkUserId) == 1) {
                            handler.sendEmptyMessage(REMOVEBLACKOK);
                            handler.sendEmptyMessage(REFRECH);
                        }
                    }
                });
                t2.start();
                break;
        }
    }

    /**
     * Opens MoreGameActivity for the viewed user. putExtras merges the bundle into the intent, so
     * both user_id and mygame "0" reach it.
     */
    private void toUserGameList() {
        Intent intent = new Intent(this, MoreGameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mygame", "0");
        intent.putExtra("user_id", userAllInfo.getUser_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Maps tile number 1 to 4 onto giftList index 0 to 3 for the sent-gift banner. Any other
     * number does nothing.
     */
    private void setSendGift(int gifts) {
        switch (gifts) {
            case 1:
                setGiftA(0);
                break;
            case 2:
                setGiftA(1);
                break;
            case 3:
                setGiftA(2);
                break;
            case 4:
                setGiftA(3);
                break;
        }
    }

    /**
     * Fills the banner with the gift's image and name and slides it in with translateanim. One
     * second later it posts APANIM, which fades the banner out and hides it.
     */
    private void setGiftA(int s) {
        ImageHelper helper = new ImageHelper(this, 0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(giftList.get(s)
                .getGift_id());
        helper.display(iv_sendedgift, url);
        tv_sendedgiftname.setText(giftList.get(s).getGift_name());
        ll_sendgiftbg.setVisibility(View.VISIBLE);
        myAnimation = AnimationUtils.loadAnimation(this, R.anim.translateanim);
        ll_sendgiftbg.startAnimation(myAnimation);
        handler.sendEmptyMessageDelayed(APANIM, 1000);
    }

    private void toPay() {
        Intent intent = new Intent(this, PayGameDouActivity.class);
        startActivity(intent);
    }

    /**
     * 查看图片列表页
     */
    private void toPhotoList() {
        Intent intent = new Intent(this, PhotoListAct.class);
        intent.putExtra("user_id", userAllInfo.getUser_id());
        startActivity(intent);
    }

    /**
     * Selecting tile one sets its checkbox and pink background and clears the other three. The
     * send button is enabled only if the viewer can afford gift one. This tile is priced against
     * the gold balance; tiles two to four use the coin balance.
     */
    private void setGiftCheckOne() {
        giftCheckNo = 1;
        // The visual reset runs only when this tile is not already marked; giftCheckNo is set
        // either way.
        if (iv_checkboxone.getVisibility() == ImageView.INVISIBLE) {
            iv_checkboxone.setVisibility(ImageView.VISIBLE);
            iv_checkboxtwo.setVisibility(ImageView.INVISIBLE);
            iv_checkboxthree.setVisibility(ImageView.INVISIBLE);
            iv_checkboxfour.setVisibility(ImageView.INVISIBLE);

            ll_giftbgone
                    .setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
            ll_giftbgtwo
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgthree
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgfour
                    .setBackgroundColor(getResources().getColor(R.color.white));
        }
        // A missing or non-numeric balance disables the button. A missing or non-numeric cost
        // counts as 0, so any numeric balance covers it. E.g. gold "120" with cost "100" enables
        // sending; gold "80" disables it.
        String gold = selfUserInfo.getGold();
        if (!StringUtil.isEmpty(gold) && StringUtil.isNumeric(gold)) {
            int mgold = Integer.valueOf(gold);
            int ngold = 0;
            if (!StringUtil.isEmpty(giftList.get(0).getCost()) && StringUtil.isNumeric(giftList.get(0).getCost())){
                ngold = Integer.valueOf(giftList.get(0).getCost());
            }
            if (mgold >= ngold) {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
                bt_sendgift.setClickable(true);
                return;
            }
        }
        // Reached when the balance is unusable or below the cost. The button gets the grey
        // drawable and stops taking clicks.
        bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
        bt_sendgift.setClickable(false);
    }

    /**
     * Same as tile one but for index 1, checked against the coin balance. SETGIFTLAYOUT makes this
     * tile invisible when fewer than two gifts are loaded, and invisible views get no taps.
     */
    private void setGiftCheckTwo() {
        giftCheckNo = 2;
        if (iv_checkboxtwo.getVisibility() == ImageView.INVISIBLE) {
            iv_checkboxone.setVisibility(ImageView.INVISIBLE);
            iv_checkboxtwo.setVisibility(ImageView.VISIBLE);
            iv_checkboxthree.setVisibility(ImageView.INVISIBLE);
            iv_checkboxfour.setVisibility(ImageView.INVISIBLE);

            ll_giftbgone
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgtwo
                    .setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
            ll_giftbgthree
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgfour
                    .setBackgroundColor(getResources().getColor(R.color.white));
        }
        String coin = selfUserInfo.getCoin();
        if (!StringUtil.isEmpty(coin) && StringUtil.isNumeric(coin)) {
            int mcoin = Integer.valueOf(coin);
            int ncoin = 0;
            if (!StringUtil.isEmpty(giftList.get(1).getCost()) && StringUtil.isNumeric(giftList.get(1).getCost())){
                ncoin = Integer.valueOf(giftList.get(1).getCost());
            }
            if (mcoin >= ncoin) {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
                bt_sendgift.setClickable(true);
                return;
            }
        }
        bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
        bt_sendgift.setClickable(false);
    }

    /**
     * Same pattern for tile three and giftList index 2, checked against the coin balance.
     */
    private void setGiftCheckThree() {
        giftCheckNo = 3;
        if (iv_checkboxthree.getVisibility() == ImageView.INVISIBLE) {
            iv_checkboxone.setVisibility(ImageView.INVISIBLE);
            iv_checkboxtwo.setVisibility(ImageView.INVISIBLE);
            iv_checkboxthree.setVisibility(ImageView.VISIBLE);
            iv_checkboxfour.setVisibility(ImageView.INVISIBLE);

            ll_giftbgone
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgtwo
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgthree
                    .setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
            ll_giftbgfour
                    .setBackgroundColor(getResources().getColor(R.color.white));
        }
        String coin = selfUserInfo.getCoin();
        if (!StringUtil.isEmpty(coin) && StringUtil.isNumeric(coin)) {
            int mcoin = Integer.valueOf(coin);
            int ncoin = 0;
            if (!StringUtil.isEmpty(giftList.get(2).getCost()) && StringUtil.isNumeric(giftList.get(2).getCost())){
                ncoin = Integer.valueOf(giftList.get(2).getCost());
            }
            if (mcoin >= ncoin) {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
                bt_sendgift.setClickable(true);
                return;
            }
        }
        bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
        bt_sendgift.setClickable(false);
    }

    /**
     * Same pattern for tile four and giftList index 3, checked against the coin balance.
     */
    private void setGiftCheckFour() {
        giftCheckNo = 4;
        if (iv_checkboxfour.getVisibility() == ImageView.INVISIBLE) {
            iv_checkboxone.setVisibility(ImageView.INVISIBLE);
            iv_checkboxtwo.setVisibility(ImageView.INVISIBLE);
            iv_checkboxthree.setVisibility(ImageView.INVISIBLE);
            iv_checkboxfour.setVisibility(ImageView.VISIBLE);

            ll_giftbgone
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgtwo
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgthree
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ll_giftbgfour
                    .setBackgroundColor(getResources().getColor(R.color.colorPinkGift));
        }
        String coin = selfUserInfo.getCoin();
        if (!StringUtil.isEmpty(coin) && StringUtil.isNumeric(coin)) {
            int mcoin = Integer.valueOf(coin);
            int ncoin = 0;
            if (!StringUtil.isEmpty(giftList.get(3).getCost()) && StringUtil.isNumeric(giftList.get(3).getCost())){
                ncoin = Integer.valueOf(giftList.get(3).getCost());
            }
            if (mcoin >= ncoin) {
                bt_sendgift.setBackgroundResource(R.drawable.sendpbt);
                bt_sendgift.setClickable(true);
                return;
            }
        }
        bt_sendgift.setBackgroundResource(R.drawable.sendpbtg);
        bt_sendgift.setClickable(false);
    }

    /**
     * Opens the chat screen with the viewed user. It passes talktype "1" and the user name as held
     * in userAllInfo, without the URL decoding used elsewhere. CLEAR_TOP reuses an existing UuAct
     * in the task.
     */
    private void talkToHim() {
        Intent intent = new Intent(this, UuAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", talkUserId);
        bundle.putString("talktype", String.valueOf(1));
        bundle.putString("username", userAllInfo.getUser_name());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 弹出除此以外的页面
        startActivity(intent);
    }

    /**
     * Message code for reloading the profile after a friend add or a blacklist removal.
     */
    private final int REFRECH = 4;
    /**
     * Set by the photo thread, so that later onResume calls skip fetching the photo list.
     */
    private boolean isNeedUpdate = false;

    /**
     * Created with the activity on the UI thread, so handleMessage runs there. Background threads
     * post codes here instead of touching views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case USERINFOOK:
                    // Redraws the profile views from userAllInfo and the clan fields.
                    initView();
                    break;
                case REMOVEBLACKOK:
                    Toast.makeText(OtherUserInfoActivity.this, "用户移除黑名单成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case ADDBLACKLISTOK:
                    Toast.makeText(OtherUserInfoActivity.this, "成功将用户加入黑名单成功",
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(OtherUserInfoActivity.this,
                            UuAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case REFRECH:
                    // Without a profile there is no name to send, so the case stops here and does
                    // not dismiss the loading dialog.
                    if (userAllInfo == null)
                        return;
                    String name = URLDecoder.decode(userAllInfo.getUser_name());// 都以这个为主
                    // Sends a fixed chat message to the viewed user, addressed with the
                    // URL-decoded name.
                    TalkService.sendMsg("我已经加你为好友了", name, talkUserId);
                    // The reload runs on its own thread and posts code 1, USERINFOOK, so initView
                    // shows the new friend state. The dialog is dismissed and the toast shown
                    // without waiting for that reload.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            userAllInfo = NetUtil.getUserInfo(
                                    BaiYueApp.userInfo.getUser_id(), talkUserId);
                            familyInfo = NetUtil.selfClan(talkUserId);
                            myFamilyInfo = NetUtil
                                    .selfClan(BaiYueApp.userInfo.getUser_id());
                            handler.sendEmptyMessage(1);
                        }
                    });
                    t.start();
                    handler.sendEmptyMessage(LOADINGOVER);
                    Toast.makeText(OtherUserInfoActivity.this, "添加好友成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case USERPHOTOLIST:
                    // The photo row is shown only when photos exist. All three slots are first
                    // reset to hidden and resized, then setPhoto shows one slot per photo, up to
                    // three.
                    if (list.size() > 0) {
                        ll_photolist.setVisibility(LinearLayout.VISIBLE);
                        setImageView(iv_photoone);
                        setImageView(iv_phototwo);
                        setImageView(iv_photothree);
                        ImageHelper helper = new ImageHelper(
                                OtherUserInfoActivity.this, 0f, 1, true);
                        setPhoto(list.size(), helper);
                    } else {
                        ll_photolist.setVisibility(LinearLayout.GONE);
                    }
                    break;
                // When the list is non-empty, up to four gifts fill the tiles, and tiles without a
                // gift are hidden. Balances come from selfUserInfo, which was loaded by the same
                // thread.
                case SETGIFTLAYOUT:
                    tv_mygamedou.setText(selfUserInfo.getCoin());
                    tv_mygamegold.setText(selfUserInfo.getGold());
                    if (giftList.size() != 0) {
                        setGiftOne(giftList.get(0));
                        ll_giftbgtwo.setVisibility(giftList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                        if (giftList.size() > 1)
                            setGiftTwo(giftList.get(1));
                        ll_giftbgthree.setVisibility(giftList.size() > 2 ? View.VISIBLE : View.INVISIBLE);
                        if (giftList.size() > 2)
                            setGiftThree(giftList.get(2));
                        ll_giftbgfour.setVisibility(giftList.size() > 3 ? View.VISIBLE : View.INVISIBLE);
                        if (giftList.size() > 3)
                            setGiftFour(giftList.get(3));
                        rl_sendgift.setVisibility(RelativeLayout.VISIBLE);
                    }
                    break;
                case SENDGIFTOVER:
                    // 送出成功
                    ll_sendgiftbg.setVisibility(LinearLayout.GONE);
                    break;
                case SETNEWGIFT:
                    // Refreshes only the balance texts after MsgReceiver has reloaded
                    // selfUserInfo.
                    tv_mygamedou.setText(selfUserInfo.getCoin());
                    tv_mygamegold.setText(selfUserInfo.getGold());
                    break;
                case APANIM:
                    // 送出成功
                    myAnimation = AnimationUtils.loadAnimation(
                            OtherUserInfoActivity.this, R.anim.alphaanim);
                    // Second stage of the sent-gift banner. The banner is hidden in
                    // onAnimationEnd, after the alphaanim fade has played, not right away.
                    myAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ll_sendgiftbg.setVisibility(LinearLayout.GONE);
                        }
                    });
                    ll_sendgiftbg.startAnimation(myAnimation);
                    break;
                // A new dialog is built on each start. LOADINGOVER dismisses only the one
                // currently held in dialog.
                case LOADINGSTART:
                    LoadDialog.Builder builder = new LoadDialog.Builder(
                            OtherUserInfoActivity.this);
                    dialog = builder.create();
                    dialog.show();
                    break;
                case LOADINGOVER:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case USERGAMELIST:
                    // Five icon slots are reset to hidden and sized, then setGamelist shows one
                    // slot per game, capped at five. An empty list hides the whole game row.
                    if (gamelist.size() > 0) {
                        setImageView(iv_gameone);
                        setImageView(iv_gametwo);
                        setImageView(iv_gamethree);
                        setImageView(iv_gamefour);
                        setImageView(iv_gamefive);
                        ImageHelper helper = new ImageHelper(
                                OtherUserInfoActivity.this, 30f, 1, true);
                        setGamelist(gamelist.size(), helper);
                    } else {
                        ll_gamelist.setVisibility(LinearLayout.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Fetches the viewed user's photo list in the background and posts USERPHOTOLIST. The flag is
     * set before the fetch, so later onResume calls skip it whatever its result.
     */
    private void getNewPhotoList() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                isNeedUpdate = true;
                list = NetUtil.getfPhotoList(talkUserId);
                handler.sendEmptyMessage(USERPHOTOLIST);
            }
        });
        t.start();
    }

    /**
     * Reads the viewed user's id, registers the gift receiver, binds the views, sizes the avatar
     * and attaches the listeners. Data loading starts in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otheruserinfo);
        //获取传递过来的id//
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("talkUserId")) {
                talkUserId = getIntent().getExtras().getString("talkUserId");
            }
        }

        // Listens for the GIFTRECEIVER action. onDestroy unregisters this same instance, so the
        // two calls stay paired.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rennoren.activity.pomelo_socketdemo.GIFTRECEIVER");
        registerReceiver(msgReceiver, intentFilter);
        rl_giftbgl = (RelativeLayout) findViewById(R.id.rl_giftbg);
        iv_photoone = (ImageView) findViewById(R.id.iv_photoone);
        iv_phototwo = (ImageView) findViewById(R.id.iv_phototwo);
        iv_photothree = (ImageView) findViewById(R.id.iv_photothree);
        ll_photolist = (LinearLayout) findViewById(R.id.ll_photolist);
        bt_userinfoback = (Button) findViewById(R.id.bt_userinfoback);
        tv_sendedgiftname = (TextView) findViewById(R.id.tv_sendedgiftname);
        iv_sendedgift = (ImageView) findViewById(R.id.iv_sendedgift);
        ll_sendgiftbg = (LinearLayout) findViewById(R.id.ll_sendgiftbg);
        tv_usercharm = (TextView) findViewById(R.id.tv_usercharm);
        iv_gameone = (ImageView) findViewById(R.id.iv_gameone);
        iv_gametwo = (ImageView) findViewById(R.id.iv_gametwo);
        iv_gamethree = (ImageView) findViewById(R.id.iv_gamethree);
        iv_gamefour = (ImageView) findViewById(R.id.iv_gamefour);
        iv_gamefive = (ImageView) findViewById(R.id.iv_gamefive);
        ll_gamelist = (LinearLayout) findViewById(R.id.ll_gamelist);
        // Sizes come from screen pixels: photo and game squares are a third of the width, and the
        // avatar is a full-width square. E.g. a 1080 x 1920 screen gives 360 px tiles and a 1080
        // px avatar.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        lwidth = screenWidth / 3;
        swidth = screenWidth / 3;
        iv_userpic = (ImageView) findViewById(R.id.iv_userpic);
        ViewGroup.LayoutParams params1 = iv_userpic.getLayoutParams();
        params1.width = screenWidth;
        params1.height = screenWidth;
        iv_userpic.setLayoutParams(params1);
        bt_sendgift = (Button) findViewById(R.id.bt_sendgift);
        iv_userpic.setImageResource(R.drawable.iv_avloading);
        // The avatar shows the loading drawable, then ImageHelper.display receives the big-head
        // image URL for talkUserId.
        ImageHelper helper = new ImageHelper(this, 0f, 0,false);
        String url = ImageHelper.getUserBigHeadImageUrlByUserId(talkUserId);
        helper.display(iv_userpic, url);
        bt_other_talk = (LinearLayout) findViewById(R.id.bt_other_talk);
        bt_other_addfriend = (LinearLayout) findViewById(R.id.bt_other_addfriend);
        bt_other_sendp = (LinearLayout) findViewById(R.id.bt_other_sendp);
        bt_other_sendp2 = (LinearLayout) findViewById(R.id.bt_other_sendp2);
        bt_other_talk2 = (LinearLayout) findViewById(R.id.bt_other_talk2);
        bt_moreman = (Button) findViewById(R.id.bt_moreman);
        iv_hasfamily = (ImageView) findViewById(R.id.iv_hasfamily);
        rl_userinfo_jiazu = (RelativeLayout) findViewById(R.id.rl_userinfo_jiazu);
        iv_usersexpic = (ImageView) findViewById(R.id.iv_usersexpic);
        tv_userinfo_userage = (TextView) findViewById(R.id.tv_userinfo_userage);
        tv_userinfo_diqu = (TextView) findViewById(R.id.tv_userinfo_diqu);
        tv_userinfo_userid = (TextView) findViewById(R.id.tv_userinfo_userid);
        tv_userinfo_jiazu = (TextView) findViewById(R.id.tv_userinfo_jiazu);
        ll_botton_layout2 = (LinearLayout) findViewById(R.id.ll_botton_layout2);
        bt_other_talk2 = (LinearLayout) findViewById(R.id.bt_other_talk2);
        rl_sendgift = (RelativeLayout) findViewById(R.id.rl_sendgift);
        ll_giftbgone = (LinearLayout) findViewById(R.id.ll_giftbgone);
        iv_checkboxone = (ImageView) findViewById(R.id.iv_checkboxone);
        tv_mygamedou = (TextView) findViewById(R.id.tv_mygamedou);
        ll_user_gamelist = (LinearLayout) findViewById(R.id.ll_user_gamelist);
        tv_mygamegold = (TextView) findViewById(R.id.tv_mygamegold);
        tv_giftnameone = (TextView) findViewById(R.id.tv_giftnameone);
        iv_giftone = (ImageView) findViewById(R.id.iv_giftone);
        iv_giftpone = (ImageView) findViewById(R.id.iv_giftpone);
        tv_giftpaynoone = (TextView) findViewById(R.id.tv_giftpaynoone);
        ll_giftbgtwo = (LinearLayout) findViewById(R.id.ll_giftbgtwo);
        iv_checkboxtwo = (ImageView) findViewById(R.id.iv_checkboxtwo);
        tv_giftnametwo = (TextView) findViewById(R.id.tv_giftnametwo);
        iv_gifttwo = (ImageView) findViewById(R.id.iv_gifttwo);
        iv_giftptwo = (ImageView) findViewById(R.id.iv_giftptwo);
        ll_giftbg = (LinearLayout) findViewById(R.id.ll_giftbg);
        tv_giftpaynotwo = (TextView) findViewById(R.id.tv_giftpaynotwo);
        ll_giftbgthree = (LinearLayout) findViewById(R.id.ll_giftbgthree);
        iv_checkboxthree = (ImageView) findViewById(R.id.iv_checkboxthree);
        tv_giftnamethree = (TextView) findViewById(R.id.tv_giftnamethree);
        iv_giftthree = (ImageView) findViewById(R.id.iv_giftthree);
        iv_giftpthree = (ImageView) findViewById(R.id.iv_giftpthree);
        tv_giftpaynothree = (TextView) findViewById(R.id.tv_giftpaynothree);
        ll_giftbgfour = (LinearLayout) findViewById(R.id.ll_giftbgfour);
        iv_checkboxfour = (ImageView) findViewById(R.id.iv_checkboxfour);
        tv_giftnamefour = (TextView) findViewById(R.id.tv_giftnamefour);
        iv_giftfour = (ImageView) findViewById(R.id.iv_giftfour);
        iv_giftpfour = (ImageView) findViewById(R.id.iv_giftpfour);
        tv_giftpaynofour = (TextView) findViewById(R.id.tv_giftpaynofour);
        iv_gotopay = (ImageView) findViewById(R.id.iv_gotopay);
        bt_userinfoback.setOnClickListener(this);
        bt_other_talk.setOnClickListener(this);
        bt_other_talk2.setOnClickListener(this);
        iv_gotopay.setOnClickListener(this);
        iv_userpic.setOnClickListener(this);
        bt_other_addfriend.setOnClickListener(this);
        rl_userinfo_jiazu.setOnClickListener(this);
        ll_giftbgone.setOnClickListener(this);
        ll_giftbgtwo.setOnClickListener(this);
        ll_giftbgthree.setOnClickListener(this);
        ll_giftbgfour.setOnClickListener(this);
        bt_sendgift.setOnClickListener(this);
        bt_moreman.setOnClickListener(this);
        bt_other_sendp.setOnClickListener(this);
        bt_other_sendp2.setOnClickListener(this);
        bt_other_talk2.setOnClickListener(this);
        ll_user_gamelist.setOnClickListener(this);

        // A touch on the panel backdrop clears every selection highlight and hides the panel;
        // returning true consumes the touch. giftCheckNo is not reset here, but sendGiftC resets
        // it when the panel is next opened.
        rl_sendgift.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iv_checkboxthree.setVisibility(ImageView.INVISIBLE);
                iv_checkboxone.setVisibility(ImageView.INVISIBLE);
                iv_checkboxtwo.setVisibility(ImageView.INVISIBLE);
                iv_checkboxfour.setVisibility(ImageView.INVISIBLE);

                ll_giftbgone.setBackgroundColor(getResources().getColor(R.color.white));
                ll_giftbgtwo.setBackgroundColor(getResources().getColor(R.color.white));
                ll_giftbgthree.setBackgroundColor(getResources().getColor(R.color.white));
                ll_giftbgfour.setBackgroundColor(getResources().getColor(R.color.white));
                rl_sendgift.setVisibility(RelativeLayout.GONE);
                return true;
            }
        });
        // The inner gift area consumes its own touches, so they are not passed on to enclosing
        // views such as the backdrop listener.
        ll_giftbg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Each resume reloads the viewed profile and both users' clan info and posts USERINFOOK. It
     * then loads the game list and posts USERGAMELIST 500 ms later. The photo list is requested
     * only while isNeedUpdate is false.
     */
    @Override
    protected void onResume() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                userAllInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(),
                        talkUserId);
                familyInfo = NetUtil.selfClan(talkUserId);
                myFamilyInfo = NetUtil.selfClan(BaiYueApp.userInfo.getUser_id());
                handler.sendEmptyMessage(USERINFOOK);
                gamelist = NetUtil.getUserGameList(talkUserId);
                handler.sendEmptyMessageDelayed(USERGAMELIST, 500);
                if (!isNeedUpdate)
                    getNewPhotoList();
            }
        });
        t.start();
        super.onResume();
    }

    /**
     * 发送礼物
     */
    private void sendGiftC() {
        // Clears any previous tile choice, then loads gift list type "2" and the viewer's own
        // profile in the background. SETGIFTLAYOUT fills the tiles and opens the panel after both
        // fetches return.
        giftCheckNo = 0;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                giftList = NetUtil.getGiftListByType(BaiYueApp.userInfo.getUser_id(),
                        "2");
                selfUserInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(),
                        BaiYueApp.userInfo.getUser_id());
                handler.sendEmptyMessage(SETGIFTLAYOUT);
            }

        });
        t.start();

    }

    /**
     * Fills game icon slots in list order. Sizes 1 to 5 fill that many slots, any size above 5
     * fills all five, and 0 or less fills none. E.g. 7 games show games 0 to 4.
     */
    private void setGamelist(int size, ImageHelper helper) {
        if (size > 5) {
            setOneGame(0, helper, iv_gameone);
            setOneGame(1, helper, iv_gametwo);
            setOneGame(2, helper, iv_gamethree);
            setOneGame(3, helper, iv_gamefour);
            setOneGame(4, helper, iv_gamefive);
        } else {
            switch (size) {
                case 1:
                    setOneGame(0, helper, iv_gameone);
                    break;
                case 2:
                    setOneGame(0, helper, iv_gameone);
                    setOneGame(1, helper, iv_gametwo);
                    break;
                case 3:
                    setOneGame(0, helper, iv_gameone);
                    setOneGame(1, helper, iv_gametwo);
                    setOneGame(2, helper, iv_gamethree);
                    break;
                case 4:
                    setOneGame(0, helper, iv_gameone);
                    setOneGame(1, helper, iv_gametwo);
                    setOneGame(2, helper, iv_gamethree);
                    setOneGame(3, helper, iv_gamefour);
                    break;
                case 5:
                    setOneGame(0, helper, iv_gameone);
                    setOneGame(1, helper, iv_gametwo);
                    setOneGame(2, helper, iv_gamethree);
                    setOneGame(3, helper, iv_gamefour);
                    setOneGame(4, helper, iv_gamefive);
                    break;
            }
        }

    }

    /**
     * Shows game s in the given slot: the placeholder drawable first, then the icon URL for its
     * game id, in an swidth square.
     */
    private void setOneGame(int s, ImageHelper helper, ImageView view) {
        view.setVisibility(ImageView.VISIBLE);
        view.setImageResource(R.drawable.iv_avloading);
        String url = ImageHelper.getGameIconUrl(gamelist.get(s).getGameid());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = swidth;
        params.height = swidth;
        view.setLayoutParams(params);
        helper.display(view, url);
        // setImageView attached the photo-list listener before this runs, so turning clickability
        // off here means game icons do not react to taps.
        view.setClickable(false);
    }

    /**
     * Plays a flying-gift overlay. It inflates the gift layout with both users' head images and
     * the gift image, adds it to the gift container at one of three heights, and slides it across
     * the screen.
     */
    private void setTextTion(String sendgiftuserid, String handgiftuserid,
                             String giftid) {
        final RelativeLayout rl_gifta = (RelativeLayout) View.inflate(this,
                R.layout.giftlayout, null);
        ImageView sendgiftuserimg = (ImageView) rl_gifta
                .findViewById(R.id.sendgiftuserimg);
        ImageView handgiftuserimg = (ImageView) rl_gifta
                .findViewById(R.id.handgiftuserimg);
        ImageView iv_sendedgift = (ImageView) rl_gifta
                .findViewById(R.id.iv_sendedgift);
        // The view is added before its params are read. With a null parent at inflate time,
        // addView supplies the RelativeLayout.LayoutParams that the cast below needs.
        rl_giftbgl.addView(rl_gifta);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_gifta.getLayoutParams();
        int t = 0;
        // Math.random() * 3 truncates to 0, 1 or 2. That picks a top margin of a sixth, a third or
        // half the screen height; e.g. a 1920 px screen gives 320, 640 or 960.
        int r = (int) (Math.random() * 3);
        switch (r) {
            case 0:
                t = screenHeight / 6;
                break;
            case 1:
                t = screenHeight / 3;
                break;
            case 2:
                t = screenHeight / 2;
                break;
        }
        params.setMargins(0, t, 0, 0);
        rl_gifta.setLayoutParams(params);
        ImageHelper helper = new ImageHelper(this, 50f, 0);
        String sendUrl = ImageHelper.getUserHeadImageUrlByUserId(sendgiftuserid);
        helper.display(sendgiftuserimg, sendUrl);
        String handUrl = ImageHelper.getUserHeadImageUrlByUserId(handgiftuserid);
        helper.display(handgiftuserimg, handUrl);
        ImageHelper helpers = new ImageHelper(this, 0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(giftid);
        helpers.display(iv_sendedgift, url);
        // Moves from one screen width right of its position to one screen width left of it over
        // 3000 ms, so it enters past the right edge and leaves past the left edge.
        Animation moveTion = new TranslateAnimation(screenWidth, -screenWidth,
                0, 0);
        moveTion.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the overlay when the slide ends stops overlays from piling up in the
                // container across gifts.
                rl_giftbgl.removeView(rl_gifta);
            }
        });
        moveTion.setDuration(3000);
        rl_gifta.setAnimation(moveTion);
        moveTion.startNow();
    }

    /**
     * Fills tile one from a gift. Cost type "2" shows the blue coin icon and anything else the
     * gold icon, followed by the name, the cost text and the gift image. setGiftTwo to setGiftFour
     * do the same for their tiles.
     */
    private void setGiftOne(GiftBean gift) {
        if (StringUtil.equalStr(gift.getCost_type(), "2")) {
            iv_giftpone.setImageResource(R.drawable.iv_gamedoublue);
        } else {
            iv_giftpone.setImageResource(R.drawable.iv_gamegold);
        }
        tv_giftnameone.setText(gift.getGift_name());
        tv_giftpaynoone.setText(gift.getCost());
        ImageHelper helper = new ImageHelper(this, 0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
        helper.display(iv_giftone, url);
    }

    private void setGiftTwo(GiftBean gift) {
        if (StringUtil.equalStr(gift.getCost_type(), "2")) {
            iv_giftptwo.setImageResource(R.drawable.iv_gamedoublue);
        } else {
            iv_giftptwo.setImageResource(R.drawable.iv_gamegold);
        }
        tv_giftnametwo.setText(gift.getGift_name());
        tv_giftpaynotwo.setText(gift.getCost());
        ImageHelper helper = new ImageHelper(this, 0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
        helper.display(iv_gifttwo, url);
    }

    private void setGiftThree(GiftBean gift) {
        if (StringUtil.equalStr(gift.getCost_type(), "2")) {
            iv_giftpthree.setImageResource(R.drawable.iv_gamedoublue);
        } else {
            iv_giftpthree.setImageResource(R.drawable.iv_gamegold);
        }
        tv_giftnamethree.setText(gift.getGift_name());
        tv_giftpaynothree.setText(gift.getCost());
        ImageHelper helper = new ImageHelper(this, 0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
        helper.display(iv_giftthree, url);
    }

    private void setGiftFour(GiftBean gift) {
        if (StringUtil.equalStr(gift.getCost_type(), "2")) {
            iv_giftpfour.setImageResource(R.drawable.iv_gamedoublue);
        } else {
            iv_giftpfour.setImageResource(R.drawable.iv_gamegold);
        }
        tv_giftnamefour.setText(gift.getGift_name());
        tv_giftpaynofour.setText(gift.getCost());
        ImageHelper helper = new ImageHelper(this, 0f, 0);
        String url = ImageHelper.getGiftImageUrlByUserId(gift.getGift_id());
        helper.display(iv_giftfour, url);
    }

    /**
     * Resets a slot before it is refilled: hidden, sized to an lwidth square and set to open the
     * photo list on tap. setOnePhoto or setOneGame makes it visible again.
     */
    private void setImageView(ImageView view) {
        view.setVisibility(ImageView.INVISIBLE);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = lwidth;
        params.height = lwidth;
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPhotoList();
            }
        });
    }

    /**
     * At most three thumbnail slots exist, so sizes 4 and above fill the same three slots as size 3.
     */
    private void setPhoto(int size, ImageHelper helper) {
        switch (size) {
            case 1:
                setOnePhoto(0, helper, iv_photoone);
                break;
            case 2:
                setOnePhoto(0, helper, iv_photoone);
                setOnePhoto(1, helper, iv_phototwo);
                break;
            case 3:
                setOnePhoto(0, helper, iv_photoone);
                setOnePhoto(1, helper, iv_phototwo);
                setOnePhoto(2, helper, iv_photothree);
                break;
            case 4:
                setOnePhoto(0, helper, iv_photoone);
                setOnePhoto(1, helper, iv_phototwo);
                setOnePhoto(2, helper, iv_photothree);
                break;
            case 5:
            default:
                setOnePhoto(0, helper, iv_photoone);
                setOnePhoto(1, helper, iv_phototwo);
                setOnePhoto(2, helper, iv_photothree);
                break;
        }
    }

    /**
     * The thumbnail URL uses the photo name prefixed with "s". The slot shows touxiangbg until
     * ImageHelper.display takes that URL.
     */
    private void setOnePhoto(int s, ImageHelper helper, ImageView view) {
        view.setVisibility(ImageView.VISIBLE);
        view.setImageResource(R.drawable.touxiangbg);
        String url = ImageHelper.getPhotoUrl(talkUserId, "s"
                + list.get(s).getPhoto_name());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = lwidth;
        params.height = lwidth;
        view.setLayoutParams(params);
        helper.display(view, url);
    }

    /**
     * Writes userAllInfo and familyInfo into the profile views and picks the bottom bar from the
     * friend state. It runs on the UI thread via USERINFOOK and needs userAllInfo to be non-null.
     */
    private void initView() {
        tv_info_username = (TextView) findViewById(R.id.tv_info_username);
        String name = "";
        // The name is URL-decoded once here and reused below for the friend table. With no name,
        // the text view keeps its old text and "" is stored.
        if (!StringUtil.isEmpty(userAllInfo.getUser_name())) {
            name = URLDecoder
                    .decode(userAllInfo.getUser_name());
            tv_info_username.setText(name);
        }
        LinearLayout ll_botton_layout = (LinearLayout) findViewById(R.id.ll_botton_layout);
        // An empty city shows "未知" instead.
        if (StringUtil.isEmpty(userAllInfo.getCity())) {
            tv_userinfo_diqu.setText("未知");
        } else {
            tv_userinfo_diqu.setText(userAllInfo.getCity());
        }
        tv_userinfo_userid.setText(talkUserId);
        // Sex "1" picks iv_otheruserinfo_nan; any other value, including empty, picks
        // iv_otheruserinfo_nv.
        if (StringUtil.equalStr(userAllInfo.getSex(), "1")) {
            iv_usersexpic
                    .setImageResource(R.drawable.iv_otheruserinfo_nan);
        } else {
            iv_usersexpic.setImageResource(R.drawable.iv_otheruserinfo_nv);
        }
        // An empty or "0" birthday hides the age view.
        if (StringUtil.isEmpty(userAllInfo.getBirthday())
                || StringUtil.equalStr(userAllInfo.getBirthday(), "0")) {
            tv_userinfo_userage.setVisibility(View.GONE);
        } else {
            tv_userinfo_userage.setVisibility(View.VISIBLE);
            // Appending "000" multiplies the stored birthday by 1000, matching the units of
            // currentTimeMillis() below. The age is the current DateUtil.getY result minus the
            // birthday's, each parsed as an int.
            String birth = DateUtil.getY(userAllInfo.getBirthday() + "000");
            String year = DateUtil
                    .getY(System.currentTimeMillis() + "");
            int age = Integer.valueOf(year).intValue()
                    - Integer.valueOf(birth).intValue();
            tv_userinfo_userage.setText(age + "岁");
        }
        // A clan name is shown when present. A missing clan object or an empty name shows
        // "还没有加入家族", and only the empty-name case hides the clan icon.
        if (familyInfo != null) {
            if (StringUtil.isEmpty(familyInfo.getClan_name())) {
                tv_userinfo_jiazu.setText("还没有加入家族");
                iv_hasfamily.setVisibility(ImageView.INVISIBLE);
            } else {
                tv_userinfo_jiazu.setText(familyInfo.getClan_name());
            }
        } else {
            tv_userinfo_jiazu.setText("还没有加入家族");
        }
        // Viewing one's own profile hides the more-actions button. fri_st "0" shows the first
        // bottom bar. Any other friend state shows the second bar and passes the user to
        // updateFriendDB, matched by user id and owner id.
        if (StringUtil.equalStr(talkUserId, BaiYueApp.userInfo.getUser_id())) {
            bt_moreman.setVisibility(View.GONE);
        } else if (StringUtil.equalStr(userAllInfo.getFri_st(), "0")) {
            ll_botton_layout.setVisibility(View.VISIBLE);
            ll_botton_layout2.setVisibility(View.GONE);
        } else {
            ll_botton_layout.setVisibility(View.GONE);
            ll_botton_layout2.setVisibility(View.VISIBLE);
            DBTools dBTools = new DBTools(this);
            UserInfo userInfo = new UserInfo();// 都以这个为主
            userInfo.setUser_name(name);
            userInfo.setUser_id(userAllInfo.getUser_id());

            dBTools.updateFriendDB("user_id=? AND owner_id=?",
                    userAllInfo.getUser_id(), BaiYueApp.userInfo.getUser_id(), userInfo);
        }
        // An empty total charm clears the text; otherwise it is shown after the "魅力 " prefix.
        if (StringUtil.isEmpty(userAllInfo.getTotal_charm())) {
            tv_usercharm.setText("");
        } else {
            tv_usercharm.setText("魅力 " + userAllInfo.getTotal_charm());
        }
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are dropped first, so no queued case such as USERGAMELIST or
        // APANIM runs against views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    /**
     * Receives the gift broadcast registered in onCreate; the type extra selects which outcome is
     * handled.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtil.equalStr(intent.getStringExtra("type"), "5")) {// 5消息为即时的送礼物,3、4消息为送礼物失败重试
                // After a gift, the viewer's balances and the viewed profile are reloaded in the
                // background. The thread posts SETNEWGIFT and then USERINFOOK, so the balances and
                // the charm text update.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        selfUserInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(),
                                BaiYueApp.userInfo.getUser_id());
                        handler.sendEmptyMessage(SETNEWGIFT);
                        userAllInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(),
                                talkUserId);
                        handler.sendEmptyMessage(USERINFOOK);
                    }

                });
                t.start();
                // The overlay starts right away on the main thread, where onReceive runs. It uses
                // the gifts and target_user extras, with the current user as sender.
                String gifts = intent.getStringExtra("gifts");
                String target_user = intent.getStringExtra("target_user");
                setTextTion(BaiYueApp.userInfo.getUser_id(), target_user, gifts);
            } else if (StringUtil.equalStr(intent.getStringExtra("type"), "3") || StringUtil.equalStr(intent.getStringExtra("type"), "4")) {
                Toast.makeText(OtherUserInfoActivity.this, "送礼失败请重试",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
}
