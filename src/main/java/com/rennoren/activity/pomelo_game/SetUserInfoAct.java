/*
 * Lets a user finish their profile by choosing an avatar, a nickname, a gender and a birthday,
 * then saves it to the server. onCreate builds the views and a bottom popup, shows the current
 * avatar and loads the stored profile on a worker thread. The avatar path runs from the popup to
 * an album screen, then the system crop screen, then an upload on a worker thread. The save path
 * needs a successful upload first. Worker threads only report back through the Handler, which
 * updates views, shows toasts and, after a save, moves on to the next screen.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.UserAllInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.TalkService;
import com.rennoren.activity.pomelo_game.util.AudioHelper;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.PDialogutil;
import com.rennoren.activity.pomelo_game.util.PublicWay;
import com.rennoren.activity.pomelo_game.util.Res;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *用户详细资料设置
 */
public class SetUserInfoAct extends Activity implements View.OnClickListener
{
	/**
	 * Tapping this opens the photo popup, and reUserIcon also draws the server avatar into it.
	 */
	private ImageView iv_senduserinfo;
	private EditText et_username;
	private TextView tv_setbirthday;
	private LinearLayout ll_user_nv,ll_usernan;
	/**
	 * Bottom popup that offers the album choice or cancel; it is built once in onCreate and reused
	 * on each avatar tap.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	/**
	 * Request codes for startActivityForResult: 1 is a camera shot, 2 is the crop result and 3 is
	 * the album pick.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int UPDATENULL = 5;
	/**
	 * Set to true by sendPic only when the server answers st == 1; the save button checks it.
	 */
	private boolean isUpLoadPic = false;
	/**
	 * Gender is sent as a string code: "1" is male and "2" is female.
	 */
	private String gender;
	/**
	 * Birthday in epoch milliseconds; 0 means no date is set, and it is divided by 1000 before it
	 * is sent.
	 */
	private long birthDay;
	private ImageView iv_renext;
	public  static  final  int CROPPICOK = 2;
	/**
	 * The SELECTPICOK branch of onActivityResult reads this public static path to find the picked
	 * image.
	 */
	public static  String fileName;
	private static  final int SELECTPICOK = 3;
	/**
	 * Used both as the "type" extra for the album screen and as the Handler code that redraws the
	 * avatar.
	 */
	private static final int REUSERICON = 4;  //重新设置头像
	private Button bt_back;  //返回
	private static final int SDKARDP = 6;  //SD卡写入权限
	private UserAllInfo userAllInfo;
	private final static int USERINFOOK  = 7;
	/**
	 * Builds and wires all views before reUserIcon and getUserInfo run, since both of them write
	 * into those views.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Res.init(this);
		// Registers this activity in the shared list; onDestroy removes it again.
		PublicWay.activityList.add(this);
		parentView = getLayoutInflater().inflate(R.layout.activity_setuserinfo, null);
		setContentView(parentView);
        iv_senduserinfo = (ImageView)findViewById(R.id.iv_sendusericon);
        et_username = (EditText) findViewById(R.id.et_username);
        tv_setbirthday = (TextView)findViewById(R.id.tv_setbirthday);
        ll_user_nv = (LinearLayout)findViewById(R.id.ll_usernv);
        ll_usernan = (LinearLayout) findViewById(R.id.ll_usernan);
        iv_renext = (ImageView) findViewById(R.id.iv_renext);
        bt_back = (Button) findViewById(R.id.bt_back);

        iv_senduserinfo.setOnClickListener(this);
        tv_setbirthday.setOnClickListener(this);
        ll_user_nv.setOnClickListener(this);
        ll_usernan.setOnClickListener(this);
        iv_renext.setOnClickListener(this);
        bt_back.setOnClickListener(this);

        // A background drawable plus focusable and outside-touchable settings let a tap outside
        // the popup close it.
        pop = new PopupWindow(this);
        isUpLoadPic = false;
        View view = getLayoutInflater().inflate(R.layout.item_popupwindowstwo, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// Starts with female unselected and gender "1"; the male highlight is applied once the
		// loaded profile arrives.
		ll_user_nv.setBackgroundResource(R.drawable.bg_notcheck);
		gender = "1";  //默认男
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
	    Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// A tap on the popup's own backdrop closes it and stops the slide-in animation.
		parent.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() 
		{
			@TargetApi(Build.VERSION_CODES.M)
			public void onClick(View v) 
			{
				// From API 23, storage write permission must be granted at runtime before the
				// album can open.
				if(Build.VERSION.SDK_INT>=23)
				{
					try
					{
						int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) 
						{
							// The answer comes back through onRequestPermissionsResult, which
							// calls SdkardPR to go on or show a dialog.
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SDKARDP);
						}
						else
						{
							// Opens the album screen with type REUSERICON, and its result returns
							// under SELECTPICOK.
							Intent intent = new Intent(SetUserInfoAct.this,
									CropAlbumActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", REUSERICON);
							intent.putExtras(bundle);
							startActivityForResult(intent, SELECTPICOK);
							overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
							pop.dismiss();
							ll_popup.clearAnimation();
						}
					}catch (Exception e) 
					{
						e.printStackTrace();
						Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Intent intent = new Intent(SetUserInfoAct.this,
							CropAlbumActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", REUSERICON);
					intent.putExtras(bundle);
					startActivityForResult(intent, SELECTPICOK);
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

        // Shows the current server avatar right away, then fetches the rest of the profile in the
        // background.
        reUserIcon();
        getUserInfo();  //得到用户信息
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.iv_sendusericon:    //上传头像
			// Runs the slide-in animation on the popup content and shows the popup at the bottom
			// of the root view.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(SetUserInfoAct.this,R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_usernv:    //女
			nvOnc();
			break;
		case R.id.tv_setbirthday:   //设置生日
			final CustomDialog.Builder builder = new CustomDialog.Builder(this);
			//默认日期为当前时间往前5840天（约16年）
			builder.setDateTime((System.currentTimeMillis() - 1000L * 60 * 60 *24 * 5840 ));
			builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Keeps the picked date in milliseconds for saveUserInfo, and the label
						// shows the picker's formatted text.
						birthDay = builder.getDate();
						if(!StringUtil.equalStr(""+birthDay, "0"))
						{
							tv_setbirthday.setText("点击选择出生日期");
						}
						tv_setbirthday.setText(builder.getDatePickerTime());
					}
				});
			builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
			builder.create().show();
			break;
		case R.id.ll_usernan:   //男
			nanOnC();
			break;
		case R.id.iv_renext:
			// Saving is blocked until an avatar upload has succeeded.
			if(isUpLoadPic)     //上传头像成功之后才能保存
			{
				saveUserInfo();
			}else
			{
				Toast.makeText(this, "请上传您的头像", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard opened by the nickname field; onPause calls it so the keyboard does
	 * not stay up after leaving.
	 */
	private void setKeyboardDown()
	{
		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0));
	}

	/**
	 * Network work runs off the main thread, and USERINFOOK hands the loaded profile to the
	 * Handler, which alone touches the views.
	 */
	private void getUserInfo()
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				userAllInfo = NetUtil.getUserInfoS(BaiYueApp.userInfo.getUser_id());
				handler.sendEmptyMessage(USERINFOOK);
			}
		});
		t.start();
	}

	/**
	 * A denied grant shows the PDialogutil dialog, while a granted one opens the album screen the
	 * same way as the popup button.
	 */
	private void SdkardPR(int grantResult)
	{
		if (grantResult == PackageManager.PERMISSION_DENIED) 
		{
			PDialogutil pDialogutil = new PDialogutil(SetUserInfoAct.this);
			pDialogutil.setNeedUpdateDialog();
		} 
		else 
		{
			Intent intent = new Intent(SetUserInfoAct.this, CropAlbumActivity.class);
			// 同上两处，type 取用户头像
			Bundle bundle = new Bundle();
			bundle.putInt("type", REUSERICON);
			intent.putExtras(bundle);
			startActivityForResult(intent, SELECTPICOK);
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			pop.dismiss();
			ll_popup.clearAnimation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) 
	{
		// Only one permission is ever requested here, so the first grant result decides, and an
		// empty array does nothing.
		if (grantResults.length > 0)
		{
			SdkardPR(grantResults[0]);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Highlights the male option, clears the female one and sets gender to "1"; nvOnc does the
	 * reverse with "2".
	 */
	private void nanOnC()  //男
	{
		ll_user_nv.setBackgroundResource(R.drawable.bg_notcheck);
		ll_usernan.setBackgroundColor(getResources().getColor(R.color.sexcheck));
		gender = "1";  //男
	}

	private void nvOnc()   //女
	{
		ll_user_nv.setBackgroundColor(getResources().getColor(R.color.sexcheck));
		ll_usernan.setBackgroundResource(R.drawable.bg_notcheck);
		gender = "2";   //女
	}

	/**
	 * Avatar flow: the album returns under SELECTPICOK, then startPhotoZoom opens the crop screen,
	 * then CROPPICOK uploads the cropped file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case TAKE_PICTURE:    //拍照
				if(resultCode == Activity.RESULT_OK)
				{
				   // Builds a time-based file name under FileUtils.SDPATH and opens the crop
				   // screen on that path.
				   String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				   String outpath = FileUtils.SDPATH + fileName;
				   startPhotoZoom(outpath,CROPPICOK);
				}
				break;
            case CROPPICOK:    //裁剪之后传送图片
            {
                // Same path that startPhotoZoom gives the crop screen as its output, so the upload
                // reads the cropped image.
                String path = getCropPath();
				if(resultCode == Activity.RESULT_OK)
				{
					sendPic(path);
				}
                break;
            }
            case SELECTPICOK:   //从相册中选取并且裁剪
            {
                // Cropping starts only when fileName is non-empty.
                if (!StringUtil.isEmpty(fileName)) {
                    startPhotoZoom(fileName, CROPPICOK);
                }
                break;
            }
			default:
				break;
		}
	}

	/**
	 * An empty nickname stops the save with a toast, and otherwise nickname, gender and birthday
	 * in seconds are sent from a worker thread.
	 */
	private void saveUserInfo()
	{
		final String user_name = et_username.getText().toString();
		if(StringUtil.isEmpty(user_name))
		{
			Toast.makeText(this, "请填写用户昵称", Toast.LENGTH_SHORT).show();
		}else
		{
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String user_id = BaiYueApp.userInfo.getUser_id();
					// The birthday is sent in seconds, so 1500000 ms becomes "1500"; with no date
					// set it sends "0".
					if(NetUtil.updateUserInfo(user_id,user_name,gender,String.valueOf((birthDay/1000))))
					{
						handler.sendEmptyMessage(1);
						// After a successful save, the nickname is also written into the local
						// database copy of the user record.
						DBTools tools = new DBTools(SetUserInfoAct.this);
						UserInfo userInfo = tools.getUserInfo();
						userInfo.setUser_name(user_name);
						tools.saveUserInfo(userInfo);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Runs on the main thread and is the only place where worker-thread results change views or
	 * start screens.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
                case USERINFOOK: //获取用户信息成功
                    // A sex of "0" is treated as male.
                    if(StringUtil.equalStr(userAllInfo.getSex(),"0"))
                    {
                       gender = "1"; //为男就行
                       nanOnC();
                    }else
                    {
                       gender = userAllInfo.getSex();
						if(StringUtil.equalStr(gender,"1")){  //男
							nanOnC();
						}else
						{
							nvOnc();
						}
                    }

                    if(userAllInfo.getBirthday().isEmpty())
                    {
                        birthDay = 0;
                    }else
                    {
                        // The server sends seconds, so appending "000" turns "1500" into 1500000
                        // ms.
                        birthDay = Long.valueOf(userAllInfo.getBirthday()+ "000");
                    }
                    if(birthDay != 0)
                    {
						tv_setbirthday.setText(DateUtil.getYMD(birthDay));
                    }

                    break;
                case REUSERICON:
                    reUserIcon();
                    break;
				case UPDATENULL:
					Toast.makeText(SetUserInfoAct.this, "网络问题上传失败", Toast.LENGTH_SHORT).show();
					break;
				// The save succeeded, so it starts TalkService, opens UuAct and closes this
				// screen.
				case 1:   //用户信息保存成功
					Toast.makeText(SetUserInfoAct.this, "用户信息保存成功", Toast.LENGTH_SHORT).show();
					startService(new Intent(SetUserInfoAct.this, TalkService.class));
					Intent intent = new Intent(SetUserInfoAct.this, UuAct.class);
					startActivity(intent);
					finish();
					// Closes each login-related activity held in a static field if one is present,
					// and any exception here is ignored.
					try
					{
						if(LoginAct.LogAct != null)
						{
							LoginAct.LogAct.finish();
						}
						if(PhoneNumberReAct.PhoneNumberAct != null)
						{
							PhoneNumberReAct.PhoneNumberAct.finish();
						}
						if(PhoneNLoginAct.PhoneNLoginAct_2 != null)
						{
							PhoneNLoginAct.PhoneNLoginAct_2.finish();
						}
						if(LoginsActivity.LoginsActivity_2 != null)
						{
							LoginsActivity.LoginsActivity_2.finish();
						}
					}catch(Exception e)
					{

					}

					break;
			default:
				break;
			}
		};
	};

	/**
	 * Loads the avatar for the current user id into the avatar view through ImageHelper.
	 */
	private void reUserIcon()     //显示用户头像
	{
		ImageHelper helper = new ImageHelper(this, 50f, true);
		String url = ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
		helper.display(iv_senduserinfo, url);
	}

	/**
	 * Asks the system crop screen for a square 640 by 640 JPEG, with the result delivered under
	 * the given request code.
	 */
	private void startPhotoZoom(String fileName,int REQUE_CODE_CROP)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(fileName)),"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);//黑边
		intent.putExtra("scaleUpIfNeeded", true);//黑边
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// The crop is written to crop.jpg in the crop directory, the same path getCropPath
		// returns.
		intent.putExtra("output", Uri.fromFile(new File(AudioHelper.getCropDir(), "crop.jpg")));
		// With return-data false, no bitmap comes back in the result Intent and the image is read
		// from the output file.
		intent.putExtra("return-data",false); //若为false则表示不返回数据
		startActivityForResult(intent, REQUE_CODE_CROP);
	}

	@Override
	protected void onDestroy()   //当activity销毁时handler的消息还在消息队列中，
	{
		// Drops queued Handler messages, such as the 500 ms REUSERICON, so they are not handled
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		setKeyboardDown();
		super.onPause();
	}

	/**
	 * Must stay in step with the output path set in startPhotoZoom.
	 */
	private String getCropPath() 
	{
		return AudioHelper.getCropDir() + "/" + "crop.jpg";
	}

	/**
	 * Uploads the cropped avatar as multipart form data under the part name fileInput, with signed
	 * parameters.
	 */
	private void sendPic(final String filePath)    //上传图片
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String time = BaiYueApp.getUnixTime();
                String user_id = BaiYueApp.userInfo.getUser_id();
                // With time 100 and user_id 7 the signed string is "time=100&user_id=7&", and its
                // MD5 is sent as sign.
                String sig_char = "time="+time+"&user_id="+user_id+"&";
                String sign = BaiYueApp.md5(sig_char);
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",user_id);
                params.put("img_ext",".jpg");
                params.put("photo_type","0");
                params.put("time",time);
                params.put("sign", sign);

                Map<String,File> file = new HashMap<String, File>();
                File f = new File(filePath);
                file.put("fileInput",f);
                String result = "";
                try
                {
                    // A null response is reported as a network failure and the parse step is
                    // skipped.
                    result = HttpFileUpTool.post("http://upload.example:8099/uploadFile",params,file,true);
                    if(result == null)
                    {
                        handler.sendEmptyMessage(UPDATENULL);
                        return;
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    JSONObject obj = new JSONObject(result);
                    // The field st equal to 1 marks success: saving is unlocked and the avatar is
                    // reloaded after 500 ms.
                    if(obj.getInt("st") == 1)
                    {
                        isUpLoadPic = true ;    //上传头像成功
                        handler.sendEmptyMessageDelayed(REUSERICON,500);
                    }
                    else
                    {
                        handler.sendEmptyMessage(UPDATENULL);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        t.start();
	}

}
