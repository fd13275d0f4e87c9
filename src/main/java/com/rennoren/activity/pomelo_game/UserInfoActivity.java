/*
 * Builds the signed-in user's profile screen from BaiYueApp.userInfo: name and id, avatar, up to
 * five album thumbnails and five game icons, plus links to settings, clan, payment, editing and
 * full lists. onResume fetches profile, photos and games on a worker thread through NetUtil and
 * stores them in fields, where the two lists are static. It then posts message codes that handler
 * renders on the UI thread. New photos come from the camera through photo and onActivityResult, or
 * from an album pick in Bimp.tempSelectBitmap flagged by isNeedUpLoadPic. Both go through sendPic,
 * which compresses, signs, uploads, renames the local file and reloads the photo list.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.Interface.ScrollViewListener;
import com.rennoren.activity.pomelo_game.bean.GameItemBean;
import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserPhotoBean;
import com.rennoren.activity.pomelo_game.util.AudioHelper;
import com.rennoren.activity.pomelo_game.util.Bimp;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.PublicWay;
import com.rennoren.activity.pomelo_game.util.Res;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.ObservableScrollView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every tappable row and receives the scroll callback of ObservableScrollView;
 * onCreate registers this instance for both.
 */
public class UserInfoActivity extends Activity implements OnClickListener, ScrollViewListener {
    private LinearLayout ll_userinfo_man;
    private LinearLayout ll_user_gamelist;
    private RelativeLayout rl_userinfo_gamelist;
    private RelativeLayout rl_userinfotitle;
    private RelativeLayout rl_userinfo_jiazu;
    private LinearLayout ll_user_pic;

    private TextView tv_user_id;

    private LinearLayout ll_popup;

    private RelativeLayout rl_titletopbule;

    private ObservableScrollView sv_userinfoscrollview;

    /**
     * Screen width in pixels from display metrics. lwidth is a fifth of it so five square
     * thumbnails fill one row, e.g. 1080 px gives 216 px per slot.
     */
    public int width;
    public int lwidth;
    private PopupWindow pop = null;
    /**
     * Request code matched in onActivityResult. It shares the value 1 with USERPHOTOLIST, but the
     * two are never compared with each other: one goes to onActivityResult, the other to handler.
     */
    private static final int TAKE_PICTURE = 1;// 拍照的返回值

    /**
     * Message codes for handler. Worker threads post them after filling userAllInfo, list or
     * gamelist, and UPDATENULL shows the upload failure toast.
     */
    private static final int SETUSERINFO = 0;
    private static final int USERPHOTOLIST = 1;
    private static final int UPDATENULL = 2;
    private static final int USERGAMELIST = 3;

    private TextView tv_info_username;
    private ImageView iv_userpic;
    private RelativeLayout rl_userinfo_gamedou;
    private RelativeLayout rl_etuserinfo;

    private ImageView iv_photoone;
    private ImageView iv_phototwo;
    private ImageView iv_photothree;
    private ImageView iv_photofour;
    private ImageView iv_photofive;

    private ImageView iv_gameone;
    private ImageView iv_gametwo;
    private ImageView iv_gamethree;
    private ImageView iv_gamefour;
    private ImageView iv_gamefive;

    private LinearLayout ll_photolist;
    private LinearLayout ll_gamelist;

    /**
     * Static, so they outlive this instance. Worker threads assign them and handler reads them,
     * and each fetch replaces the whole list reference.
     */
    public static List<UserPhotoBean> list;
    public static List<GameItemBean> gamelist;
    private UserAllInfo userAllInfo;
    /**
     * Static flag read and cleared in onResume; when true, every bitmap in Bimp.tempSelectBitmap
     * is uploaded once. onCreate resets it to false.
     */
    public static Boolean isNeedUpLoadPic;

    @Override
    public void onClick(View v) {
        // Each view registered in onCreate routes here by id; any other id falls through to
        // default and does nothing.
        switch (v.getId()) {
        case R.id.ll_userinfo_man:
            appSetting();
            break;
        case R.id.ll_user_pic:
            toPhotoList();
            break;
        case R.id.rl_userinfo_jiazu:
            // An empty clan id opens the clan list; any other value opens FamilyActivity with that
            // id and the family name.
            if (StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {
                gotoClanList();
            } else {
                gotoMyClan();
            }
            break;
        case R.id.rl_userinfo_gamedou:
            toPay();
            break;
        case R.id.iv_userpic:
            toUserImg();
            break;
        case R.id.rl_etuserinfo:
            Intent ite = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
            Bundle bu = new Bundle();
            long birthday = 0;
            // The editor opens only once onResume's worker thread has assigned userAllInfo; before
            // that, the tap does nothing.
            if (userAllInfo != null) {
                // An empty or "0" birthday is passed as 0. Otherwise three zeros are appended to
                // the string before parsing, which multiplies it by 1000, e.g. "1500000000"
                // becomes 1500000000000.
                if (StringUtil.isEmpty(userAllInfo.getBirthday()) || StringUtil.equalStr(userAllInfo.getBirthday(), "0")) {
                    birthday = 0;
                } else {
                    birthday = Long.valueOf(userAllInfo.getBirthday() + "000");
                }
                bu.putLong("birthday", birthday);
                bu.putString("user_name", userAllInfo.getUser_name());
                bu.putString("gender", userAllInfo.getSex());
                bu.putString("city", userAllInfo.getCity());
                ite.putExtras(bu);
                startActivity(ite);

            }

            break;
        case R.id.ll_user_gamelist:
            toUserGameList();
            break;
        default:
            break;
        }
    }

    private void toUserGameList() {
        Intent intent = new Intent(UserInfoActivity.this, MoreGameActivity.class);
        Bundle bundle = new Bundle();
        // Opens the game list for the current user id, with mygame set to "0".
        bundle.putString("mygame", "0");
        bundle.putString("user_id", BaiYueApp.userInfo.getUser_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 家族列表
     */
    private void gotoClanList() {
        Intent intent = new Intent(UserInfoActivity.this, FamilyListActivity.class);
        startActivity(intent);
    }

    /**
     * 我加入的家族
     */
    private void gotoMyClan() {
        Intent intent = new Intent(UserInfoActivity.this, FamilyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("clan_id", BaiYueApp.userInfo.getClan_id());
        bundle.putString("clan_name", BaiYueApp.userInfo.getFamilyname());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void toPhotoList() {
        Intent intent = new Intent(UserInfoActivity.this, PhotoListAct.class);
        intent.putExtra("user_id", BaiYueApp.userInfo.getUser_id());
        startActivity(intent);
    }

    private void toPay() {
        Intent intent = new Intent(UserInfoActivity.this, PayGameDouActivity.class);
        startActivity(intent);
    }

    private void toGift() {
        Intent intent = new Intent(UserInfoActivity.this, HandGiftAct.class);
        startActivity(intent);
    }

    private void toUserImg() {
        Intent intent = new Intent(UserInfoActivity.this, UserImgActivity.class);
        intent.putExtra("user_id", BaiYueApp.userInfo.getUser_id());
        startActivity(intent);
    }

    private void appSetting() {
        Intent intent = new Intent(UserInfoActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Created while the activity is constructed on the main thread, so every message sent from the
     * worker threads is handled on the UI thread, where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SETUSERINFO:
                // Reads userAllInfo, which the worker thread assigned just before posting
                // SETUSERINFO.
                tv_info_username.setText(userAllInfo.getUser_name());
                tv_user_id.setText("嘎么号：" + BaiYueApp.userInfo.getUser_id());
                break;
            case USERPHOTOLIST:
                // All five photo slots are first reset to invisible squares, then setPhoto shows
                // only as many as there are photos; an empty list hides the whole row.
                if (list.size() > 0) {
                    setImageView(iv_photoone);
                    setImageView(iv_phototwo);
                    setImageView(iv_photothree);
                    setImageView(iv_photofour);
                    setImageView(iv_photofive);
                    // Photo thumbnails use an ImageHelper built with 0f, game icons one built with
                    // 30f. A new helper is created on every render.
                    ImageHelper ihphot = new ImageHelper(UserInfoActivity.this, 0f, 1, true);
                    setPhoto(list.size(), ihphot);
                } else {
                    ll_photolist.setVisibility(View.GONE);
                }
                break;
            case USERGAMELIST:
                // Same pattern as the photo row: reset all five game slots, then show one per
                // game, or hide ll_gamelist when the list is empty.
                if (gamelist.size() > 0) {
                    setImageView(iv_gameone);
                    setImageView(iv_gametwo);
                    setImageView(iv_gamethree);
                    setImageView(iv_gamefour);
                    setImageView(iv_gamefive);
                    ImageHelper ihphot = new ImageHelper(UserInfoActivity.this, 30f, 1, true);
                    setGamelist(gamelist.size(), ihphot);
                } else {
                    ll_gamelist.setVisibility(View.GONE);
                }
                break;
            case UPDATENULL:
                Toast.makeText(UserInfoActivity.this, "网络问题上传失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Hides a slot and sizes it to lwidth by lwidth. INVISIBLE keeps its space in the row, so
     * unused slots leave gaps rather than shifting the others.
     */
    private void setImageView(ImageView iv) {
        iv.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = lwidth;
        lp.height = lwidth;
        iv.setLayoutParams(lp);
    }

    // 动态设置相册图片
    private void setPhoto(int photoCount, ImageHelper ihphot) {
        // Caps at five slots: 8 photos take case 5 and show indexes 0 to 4, while 3 photos show
        // slots one to three and four and five stay invisible. A count of 0 never arrives, because
        // handler checks the size first.
        switch (Math.min(photoCount, 5)) {
        case 1:
            setOnePhoto(0, ihphot, iv_photoone);
            break;
        case 2:
            setOnePhoto(0, ihphot, iv_photoone);
            setOnePhoto(1, ihphot, iv_phototwo);

            break;
        case 3:
            setOnePhoto(0, ihphot, iv_photoone);
            setOnePhoto(1, ihphot, iv_phototwo);
            setOnePhoto(2, ihphot, iv_photothree);

            break;
        case 4:
            setOnePhoto(0, ihphot, iv_photoone);
            setOnePhoto(1, ihphot, iv_phototwo);
            setOnePhoto(2, ihphot, iv_photothree);
            setOnePhoto(3, ihphot, iv_photofour);
            break;
        case 5:
            setOnePhoto(0, ihphot, iv_photoone);
            setOnePhoto(1, ihphot, iv_phototwo);
            setOnePhoto(2, ihphot, iv_photothree);
            setOnePhoto(3, ihphot, iv_photofour);
            setOnePhoto(4, ihphot, iv_photofive);
            break;
        default:
            break;
        }
    }

    /**
     * Shows slot iv for list entry s. It builds the thumbnail URL from the current user id and the
     * photo name prefixed with "s", sets the placeholder drawable, resizes to lwidth, then hands
     * the URL to ihphot.display.
     */
    private void setOnePhoto(int s, ImageHelper ihphot, ImageView iv) {
        iv.setVisibility(View.VISIBLE);
        String imgurl = "";
        imgurl = ImageHelper.getPhotoUrl(BaiYueApp.userInfo.getUser_id(), "s" + list.get(s).getPhoto_name());
        iv.setImageResource(R.drawable.touxiangbg);
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = lwidth;
        lp.height = lwidth;
        iv.setLayoutParams(lp);
        ihphot.display(iv, imgurl);
    }

    private void setGamelist(int count, ImageHelper ihphot) {
        // More than five games show the first five; up to five, one slot per game. This is the
        // same result setPhoto gets with Math.min.
        if (count > 5) {
            setOneGame(0, ihphot, iv_gameone);
            setOneGame(1, ihphot, iv_gametwo);
            setOneGame(2, ihphot, iv_gamethree);
            setOneGame(3, ihphot, iv_gamefour);
            setOneGame(4, ihphot, iv_gamefive);
        } else {
            switch (count) {
            case 1:
                setOneGame(0, ihphot, iv_gameone);
                break;
            case 2:
                setOneGame(0, ihphot, iv_gameone);
                setOneGame(1, ihphot, iv_gametwo);
                break;
            case 3:
                setOneGame(0, ihphot, iv_gameone);
                setOneGame(1, ihphot, iv_gametwo);
                setOneGame(2, ihphot, iv_gamethree);
                break;
            case 4:
                setOneGame(0, ihphot, iv_gameone);
                setOneGame(1, ihphot, iv_gametwo);
                setOneGame(2, ihphot, iv_gamethree);
                setOneGame(3, ihphot, iv_gamefour);
                break;
            case 5:
                setOneGame(0, ihphot, iv_gameone);
                setOneGame(1, ihphot, iv_gametwo);
                setOneGame(2, ihphot, iv_gamethree);
                setOneGame(3, ihphot, iv_gamefour);
                setOneGame(4, ihphot, iv_gamefive);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Same steps as setOnePhoto, but the icon URL comes from the game id of gamelist entry s
     * rather than from the user id.
     */
    private void setOneGame(int s, ImageHelper ihphot, ImageView iv) {
        iv.setVisibility(View.VISIBLE);
        String imgurl = "";
        imgurl = ImageHelper.getGameIconUrl(gamelist.get(s).getGameid());
        iv.setImageResource(R.drawable.touxiangbg);
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = lwidth;
        lp.height = lwidth;
        iv.setLayoutParams(lp);
        ihphot.display(iv, imgurl);
    }

    /**
     * Registers this instance, finds views, sizes thumbnails from the screen width, wires
     * listeners and builds the popup for choosing a photo source.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.init(this);
        // Paired with the removal in onDestroy.
        PublicWay.activityList.add(UserInfoActivity.this);
        isNeedUpLoadPic = false;
        setContentView(R.layout.activity_userinfo);
        // A translucent status bar lets the layout draw beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        iv_photoone = (ImageView) findViewById(R.id.iv_photoone);
        iv_phototwo = (ImageView) findViewById(R.id.iv_phototwo);
        iv_photothree = (ImageView) findViewById(R.id.iv_photothree);
        iv_photofour = (ImageView) findViewById(R.id.iv_photofour);
        iv_photofive = (ImageView) findViewById(R.id.iv_photofive);

        iv_gameone = (ImageView) findViewById(R.id.iv_gameone);
        iv_gametwo = (ImageView) findViewById(R.id.iv_gametwo);
        iv_gamethree = (ImageView) findViewById(R.id.iv_gamethree);
        iv_gamefour = (ImageView) findViewById(R.id.iv_gamefour);
        iv_gamefive = (ImageView) findViewById(R.id.iv_gamefive);

        ll_user_gamelist = (LinearLayout) findViewById(R.id.ll_user_gamelist);
        rl_userinfo_gamelist = (RelativeLayout) findViewById(R.id.rl_userinfo_gamelist);
        rl_userinfotitle = (RelativeLayout) findViewById(R.id.rl_userinfotitle);

        ll_gamelist = (LinearLayout) findViewById(R.id.ll_gamelist);
        width = dm.widthPixels;
        // Set here, before onResume starts any loading, so it is ready when handler first resizes
        // slots.
        lwidth = width / 5;

        rl_userinfo_jiazu = (RelativeLayout) findViewById(R.id.rl_userinfo_jiazu);
        ll_user_pic = (LinearLayout) findViewById(R.id.ll_user_pic);
        ll_userinfo_man = (LinearLayout) findViewById(R.id.ll_userinfo_man);

        rl_titletopbule = (RelativeLayout) findViewById(R.id.rl_titletopbule);
        tv_info_username = (TextView) findViewById(R.id.tv_info_username);
        iv_userpic = (ImageView) findViewById(R.id.iv_userpic);
        rl_userinfo_gamedou = (RelativeLayout) findViewById(R.id.rl_userinfo_gamedou);

        ll_photolist = (LinearLayout) findViewById(R.id.ll_photolist);
        rl_etuserinfo = (RelativeLayout) findViewById(R.id.rl_etuserinfo);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);

        sv_userinfoscrollview = (ObservableScrollView) findViewById(R.id.sv_userinfoscrollview);

        rl_userinfo_gamedou.setOnClickListener(this);
        rl_etuserinfo.setOnClickListener(this);
        iv_userpic.setOnClickListener(this);
        rl_userinfo_jiazu.setOnClickListener(this);
        ll_user_pic.setOnClickListener(this);
        ll_user_gamelist.setOnClickListener(this);
        ll_userinfo_man.setOnClickListener(this);

        // Scroll events go to onScrollChanged, which toggles rl_userinfotitle.
        sv_userinfoscrollview.setScrollViewListener(UserInfoActivity.this);

        /* 弹出选择图片的选项框 */
        pop = new PopupWindow(UserInfoActivity.this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        /*
         * 设置点击popupwindow外屏幕其它地方消失
         */
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the parent view, like the cancel button, dismisses the popup and clears any
        // animation on its panel.
        parent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {
            @TargetApi(23)
            public void onClick(View v) {
                // 利用系统自带的相机应用:拍照
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and later the camera needs a runtime grant. If it is missing, the
                    // grant is requested and this click returns without opening the camera or
                    // closing the popup. If the check throws, a toast is shown and the code still
                    // goes on to photo().
                    try {
                        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.CAMERA);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }

                }
                // Capture starts before the popup closes; photo catches its own failures.
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            @TargetApi(23)
            public void onClick(View v) {
                // Album picking asks for storage write access on API 23 and later, under the same
                // rules as the camera button.
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }

                }

                Intent intent = new Intent(UserInfoActivity.this, AlbumActivity.class);
                Bundle b = new Bundle();
                // Passes type 3 to AlbumActivity and slides it in with the custom animations.
                // Picked images are uploaded in onResume when isNeedUpLoadPic is true.
                b.putInt("type", 3);
                intent.putExtras(b);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Capture target path, set by photo and read in onActivityResult as the source for
     * compression.
     */
    private String picpath;

    /**
     * Every capture uses the same file name, so each new photo overwrites the previous capture
     * file; only the compressed copy gets a unique name.
     */
    private void photo() {
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = "baiyuepic.jpg";
            picpath = FileUtils.SDPATH + fileName;
            FileUtils.getCacheDir();
            // EXTRA_OUTPUT makes the camera app write the full image to this file instead of
            // returning a thumbnail in the result.
            Uri imageUri = Uri.fromFile(new File(picpath));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } catch (Exception e) {
            Toast.makeText(UserInfoActivity.this, "请去授权应用访问摄像头", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the photo list off the main thread and posts USERPHOTOLIST without delay; sendPic
     * calls it after each successful upload.
     */
    private void getNewPhotoList() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                list = NetUtil.getfPhotoList(BaiYueApp.userInfo.getUser_id());
                handler.sendEmptyMessage(USERPHOTOLIST);
            }
        });
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String fileName;
        String outpath;
        // Only camera results are handled. A capture that ends without RESULT_OK uploads nothing.
        switch (requestCode) {
        case TAKE_PICTURE:
            if (resultCode == RESULT_OK) {
                // The compressed copy is named by the current time in milliseconds plus .jpg, so
                // it does not overwrite the fixed capture file it is made from.
                fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                outpath = FileUtils.SDPATH + fileName;
                try {
                    sendPic(picpath, outpath);
                } catch (Exception e) {
                    Toast.makeText(UserInfoActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                }

            }
            break;
        }
    }

    /**
     * Runs compression and upload on a new thread. Errors inside run never reach the caller's
     * catch; they go to handler or to the log.
     */
    private void sendPic(final String filePath, final String outpath) throws Exception {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A failed compression posts UPDATENULL and stops before any request is made.
                    FileUtils.compressAndGenImageForUpLoad(filePath, outpath);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(UPDATENULL);
                    return;
                }
                String time = BaiYueApp.getUnixTime();
                String user_id = BaiYueApp.userInfo.getUser_id();

                // The sign is BaiYueApp.md5 of "time=<time>&user_id=<id>&", trailing ampersand
                // included. The same time value is also sent as a parameter, so both must come
                // from this one call.
                String str = "time=" + time + "&user_id=" + user_id + "&";
                String sign = BaiYueApp.md5(str);
                // The compressed file's dimensions are read here and sent with the upload as width
                // and height.
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true;// 只读取图片尺寸
                newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeFile(outpath, newOpts);// 此时返回的bitmap为null
                // 图片实际宽高
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("img_ext", ".jpg");
                params.put("photo_type", "1");
                params.put("width", String.valueOf(w));
                params.put("height", String.valueOf(h));
                params.put("time", time);
                params.put("sign", sign);
                Map<String, File> file = new HashMap<String, File>();
                File f = new File(outpath);
                file.put("fileInput", f);
                String result = "";
                try {
                    // A null result posts the failure toast. An IOException is only logged and
                    // leaves result empty, so the JSON parse below throws and is logged as well,
                    // with no toast.
                    result = HttpFileUpTool.post("http://upload.example:8099/uploadFile", params, file, true);
                    if (result == null) {
                        handler.sendEmptyMessage(UPDATENULL);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    int st = json.getInt("st");
                    // On st equal to 1, info.photo_name becomes the local file name, so the
                    // compressed copy is kept under the name the server returned.
                    if (st == 1) {
                        JSONObject info = json.getJSONObject("info");
                        String photo_name = info.getString("photo_name");
                        AudioHelper ah = new AudioHelper();
                        File picDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/pic/");
                        String audio_path = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/pic/" + photo_name;
                        // The rename happens only if the path built from photo_name resolves
                        // inside the pic directory; a name containing "../" that resolves
                        // elsewhere is skipped. The list reload still runs either way.
                        if (isInsideDir(picDir, new File(audio_path))) {
                            ah.renameToNewFile(outpath, audio_path);
                        }
                        getNewPhotoList();
                    } else {
                        // Any other st value posts the failure toast.
                        handler.sendEmptyMessage(UPDATENULL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. The file path must
     * start with the directory path plus a separator, so a sibling such as pic2 does not match
     * pic. An IOException from either path counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on every return to the screen: reloads the avatar, uploads pending album picks, then
     * refetches profile, photos and games.
     */
    @Override
    protected void onResume() {
        ImageHelper ih = new ImageHelper(this, 50f, 0, false);
        String imgurl = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
        ih.display(iv_userpic, imgurl);
        /************遍历上传文件***********************/
        if (isNeedUpLoadPic) {

            // Each selected image is uploaded on its own sendPic thread. The output name adds the
            // index after the millisecond time, e.g. _0.jpg and _1.jpg, so images sent in the same
            // millisecond still get distinct files.
            int size = Bimp.tempSelectBitmap.size();
            int i = 0;
            String fpath;
            String outpath;
            while (i < size) {
                fpath = Bimp.tempSelectBitmap.get(i).imagePath;
                outpath = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/pic/" + String.valueOf(System.currentTimeMillis()) + "_" + i + ".jpg";
                try {
                    sendPic(fpath, outpath);
                } catch (Exception e) {
                    Toast.makeText(UserInfoActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                }
                i++;
            }
        }
        // The selection is cleared and the flag reset even when nothing was uploaded, so returning
        // again does not resend them. sendPic has already captured each path string, so clearing
        // does not affect uploads in progress.
        if (Bimp.tempSelectBitmap != null) {
            Bimp.tempSelectBitmap.clear();
        }
        isNeedUpLoadPic = false;

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // The three fetches run in sequence on one thread. The profile message posts at
                // once, while the photo and game messages are delayed 500 ms after their own
                // fetch.
                userAllInfo = NetUtil.getUserInfo(BaiYueApp.userInfo.getUser_id(), BaiYueApp.userInfo.getUser_id());
                handler.sendEmptyMessage(SETUSERINFO);

                list = NetUtil.getfPhotoList(BaiYueApp.userInfo.getUser_id());
                handler.sendEmptyMessageDelayed(USERPHOTOLIST, 500);

                gamelist = NetUtil.getUserGameList(BaiYueApp.userInfo.getUser_id());
                handler.sendEmptyMessageDelayed(USERGAMELIST, 500);
            }
        });
        t.start();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so Activity's default
        // onKeyDown handling is skipped for all keys on this screen.
        return false;
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // A scroll offset above 10 px shows the title bar; 10 or less, such as at the top, hides
        // it.
        if (y > 10) {
            rl_userinfotitle.setVisibility(View.VISIBLE);
        } else {
            rl_userinfotitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Null removes every pending message, including the 500 ms delayed list posts, so none
        // reaches handleMessage after destruction.
        handler.removeCallbacksAndMessages(null);
        PublicWay.activityList.remove(UserInfoActivity.this);
        super.onDestroy();
    }

}
