/*
 * Lets the user create a clan or edit the name, notice and icon of the clan they already have,
 * depending on whether the stored user info holds a clan id. When a clan id exists, onCreate
 * fetches the clan on a worker thread and posts SETFAMILYINFO so the handler fills the fields on
 * the main thread. An icon is picked through a bottom popup. That path opens CropAlbumActivity,
 * after a storage permission check on API 23 and above, and then the system crop screen, whose
 * output file becomes iconfile. Saving validates the input and then runs one of three network
 * paths on worker threads: a multipart create, a text-only update, or a multipart update with the
 * new image. Each path reports back through handler message codes and, on success, stores the clan
 * in SharedPreferences "userinfo", reloads BaiYueApp.userInfo and returns to FamilyActivity.
 */
package com.rennoren.activity.pomelo_game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.db.DBTools;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.AudioHelper;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.PDialogutil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.LoadDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFamilyInfoAct extends Activity implements View.OnClickListener {
	/**
	 * Request code for the storage permission, kept apart from the activity request codes and
	 * handler message codes below.
	 */
	private static final int SDKARDP = 12;// sdkard读写权限

	/**
	 * TAKE_PICTURE, CROPPICOK and SELECTPICOK are startActivityForResult request codes; the
	 * remaining constants are Handler message what values.
	 */
	private static final int TAKE_PICTURE = 1;
	public static final int CROPPICOK = 2;
	private static final int SELECTPICOK = 3;
	private static final int REUSERICON = 4;
	private static final int UPDATENULL = 5;
	private static final int SETFAMILYINFO = 0;
	private static final int CREATECLANOK = 6;
	private static final int CREATECLANERRO = 7;
	private static final int SETCLANINFOOK = 8;
	private static final int CSETCLANINFOERRO = 9;
	public static final int LOADINGSTART = 10;
	public static final int LOADINGOVER = 11;
	private FamilyInfo familyInfo;
	// 显示的选择框
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private View parentView;
	
	// 相关空间
	private RelativeLayout rl_familyiconlayout;
	private EditText et_clan_name, et_clann;// 家族名称 家族的公告
	private Button bt_back;
	private ImageView iv_clanpic;

	// 提交信息按钮功能
	private Button bt_saveclaninfo;
	/**
	 * Null until a crop succeeds; null means no new icon, which makes creation fail validation and
	 * makes editing take the text-only update.
	 */
	private File iconfile;// 图片保存的路径
	private LoadDialog dialog;
	/**
	 * Path read when CropAlbumActivity returns with SELECTPICOK; an empty value skips the crop
	 * step.
	 */
	public static String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setfamilyinfo);
		// A second, detached inflation of the layout, used only as the anchor passed to
		// pop.showAtLocation.
		parentView = getLayoutInflater().inflate(R.layout.activity_setfamilyinfo, null);
		rl_familyiconlayout = (RelativeLayout) findViewById(R.id.rl_familyiconlayout);
		et_clan_name = (EditText) findViewById(R.id.et_clan_name);
		et_clann = (EditText) findViewById(R.id.et_clann);
		iv_clanpic = (ImageView) findViewById(R.id.iv_clanpic);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_saveclaninfo = (Button) findViewById(R.id.bt_saveclaninfo);
		rl_familyiconlayout.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_saveclaninfo.setOnClickListener(this);

		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindowstwo, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup gets a background so that, together with setOutsideTouchable, touches outside
		// it can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// Tapping the popup's outer area dismisses it the same way as the cancel button.
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@TargetApi(23)
			@Override
			public void onClick(View v) {
				// Storage permission is checked at runtime only from API 23; older versions open
				// the album directly.
				if(Build.VERSION.SDK_INT>=23){
					try{
						int   hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if(hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED){
					    	// Opening the album then waits for onRequestPermissionsResult, which
					    	// hands the outcome to SdkardPR.
					    	requestPermissions(new String []{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SDKARDP);
					    }else{
					    	Intent  intent = new Intent(SetFamilyInfoAct.this, com.rennoren.activity.pomelo_game.CropAlbumActivity.class);
							Bundle bundle = new Bundle();
							// The same extras, request code and transition are built here, in the
							// pre-23 branch and in SdkardPR, so any change must be made in all
							// three places.
							bundle.putInt("type", 3);
							intent.putExtras(bundle);
							startActivityForResult(intent, SELECTPICOK);
							overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
							pop.dismiss();
							ll_popup.clearAnimation();
					    }	
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Intent  intent = new Intent(SetFamilyInfoAct.this, com.rennoren.activity.pomelo_game.CropAlbumActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					intent.putExtras(bundle);
					startActivityForResult(intent, SELECTPICOK);
					overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
				
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		// Only a user who already belongs to a clan gets the fields prefilled; a null reply leaves
		// them empty.
		if (!StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					// The network call stays off the main thread; the result is stored in
					// familyInfo before the message is sent, so the handler can read it.
					familyInfo = NetUtil.getClanInfo(BaiYueApp.userInfo.getUser_id(),
							BaiYueApp.userInfo.getClan_id());
					if (familyInfo != null)
						handler.sendEmptyMessage(SETFAMILYINFO);
				}
			});
			t.start();
		}
	}
	
	/**
	 * Denied shows the PDialogutil dialog; any other result opens the album exactly as the popup
	 * button does.
	 */
	private void SdkardPR(int i){
		if(i==PackageManager.PERMISSION_DENIED){
			PDialogutil pDialogutil=new PDialogutil(SetFamilyInfoAct.this);
			pDialogutil.setNeedUpdateDialog();
		}else{
			Intent  intent = new Intent(SetFamilyInfoAct.this, com.rennoren.activity.pomelo_game.CropAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			intent.putExtras(bundle);
			startActivityForResult(intent, SELECTPICOK);
			overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
			pop.dismiss();
			ll_popup.clearAnimation();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// an interrupted permission request delivers no results
		if (grantResults.length > 0) {
			// Only the first result is read, because each request here asks for a single
			// permission.
			SdkardPR(grantResults[0]);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_familyiconlayout:
			// The keyboard is hidden first so it does not cover the popup that slides in from the
			// bottom.
			setKeyboardDown();
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.bt_saveclaninfo:
			onSaveBtC();
			break;
		}
	}

	/**
	 * An empty name shows a toast and returns false.
	 */
	private boolean checkClanName() {
		boolean flag = false;
		if (StringUtil.isEmpty(et_clan_name.getText().toString())) {
			Toast.makeText(SetFamilyInfoAct.this, "家族名称不能为空", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * An icon is required only when creating, meaning no clan id is stored; an edit may keep the
	 * current icon.
	 */
	private boolean checkClanIcon() {
		boolean flag = false;
		if (StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id()) && iconfile == null) {
			Toast.makeText(SetFamilyInfoAct.this, "家族头像不能为空", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	private void onSaveBtC() {
		// The icon check runs first and && short-circuits, so when both checks fail only the icon
		// toast appears.
		if (checkClanIcon() && checkClanName()) {
			if (StringUtil.isEmpty(BaiYueApp.userInfo.getClan_id())) {// 创建家族
				createClan(et_clan_name.getText().toString(), et_clann.getText().toString());
			} else {
				// With no new icon, NetUtil.updateClanInfo sends the text fields only, and a
				// return of 1 counts as success.
				if (iconfile == null) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(LOADINGSTART);
							if (NetUtil.updateClanInfo(BaiYueApp.userInfo.getUser_id(),
									et_clann.getText().toString(), BaiYueApp.userInfo.getClan_id(),
									et_clan_name.getText().toString()) == 1) {
								// 同换图标成功时一样，保存新家族名
								SharedPreferences.Editor editor = getSharedPreferences("userinfo", Activity.MODE_PRIVATE).edit();
								editor.putString("family_name", et_clan_name.getText().toString());
								editor.commit();
								// The app-wide user info is replaced with a fresh copy from
								// DBTools so that later screens see the updated clan.
								BaiYueApp.userInfo = new DBTools(SetFamilyInfoAct.this).getUserInfo();
								handler.sendEmptyMessage(SETCLANINFOOK);
							} else
								handler.sendEmptyMessage(CSETCLANINFOERRO);
							// The loading dialog is closed after the result message in both
							// branches.
							handler.sendEmptyMessage(LOADINGOVER);
						}
					});
					t.start();
				} else {
					// A new icon needs the multipart upload, which shows and closes its own
					// loading dialog.
					updateClanInfoByImg(et_clan_name.getText().toString(), et_clann.getText().toString());
					return;
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setKeyboardDown() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The boolean returned by hideSoftInputFromWindow is not used.
		if (imm.hideSoftInputFromWindow(et_clan_name.getWindowToken(), 0)) {
		}
	}

	/**
	 * Created in a field initializer on the main thread, so messages posted by the worker threads
	 * run on the main thread, where touching views is allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETFAMILYINFO:
				et_clan_name.setText(familyInfo.getClan_name());
				et_clann.setText(familyInfo.getClan_notice());
				ImageHelper helper = new ImageHelper(SetFamilyInfoAct.this, 90f, true);
				// The icon URL is built from the stored clan id rather than from familyInfo.
				String url = ImageHelper.getClanImageUrlByUserId(BaiYueApp.userInfo.getClan_id());
				helper.display(iv_clanpic, url);
				break;
			case CREATECLANOK:
				Toast.makeText(SetFamilyInfoAct.this, "创建家族成功", Toast.LENGTH_SHORT).show();
				toFamilyInfo();
				break;
			case CREATECLANERRO:
				// The failure text blames a duplicate name for any st other than 1.
				Toast.makeText(SetFamilyInfoAct.this, "创建家族失败家族名不能重复", Toast.LENGTH_SHORT).show();
				break;
			case SETCLANINFOOK:
				Toast.makeText(SetFamilyInfoAct.this, "修改家族信息成功", Toast.LENGTH_SHORT).show();
				toFamilyInfo();
				break;
			case CSETCLANINFOERRO:
				Toast.makeText(SetFamilyInfoAct.this, "修改家族信息家族失败家族名不能重复", Toast.LENGTH_SHORT).show();
				break;
			case UPDATENULL:
				Toast.makeText(SetFamilyInfoAct.this, "网络问题上传失败", Toast.LENGTH_SHORT).show();
				break;
			case LOADINGSTART:
				// A new dialog is built on each LOADINGSTART and overwrites the field, so
				// LOADINGOVER can close only the latest one.
				LoadDialog.Builder builder = new LoadDialog.Builder(SetFamilyInfoAct.this);
				dialog = builder.create();
				dialog.show();
				break;
			case LOADINGOVER:
				// The guard allows LOADINGOVER to arrive more than once, or without a dialog
				// having been shown.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	private void toFamilyInfo() {
		Intent intent = new Intent(this, FamilyActivity.class);
		// CLEAR_TOP returns to a FamilyActivity already in the task and clears the activities
		// above it; finish() closes this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Posts the clan fields and iconfile as a multipart form on a worker thread. On st == 1 it
	 * stores clan_id and family_name, reloads the user info, starts FamilyTalkService and posts
	 * CREATECLANOK; any other st posts CREATECLANERRO.
	 */
	private void createClan(final String clan_name, final String clan_notice) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String time = BaiYueApp.getUnixTime();
				String userId = BaiYueApp.userInfo.getUser_id();
				// The signed string lists its keys in alphabetical order, each followed by "&";
				// for time "100" and user "7" it is "time=100&user_id=7&".
				String s = "time=" + time + "&" + "user_id=" + userId + "&";
				String sign = BaiYueApp.md5(s);
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				params.put("clan_name", clan_name);
				params.put("clan_notice", clan_notice);
				// Image type and the 640x640 size match the crop settings in startPhotoZoom.
				params.put("img_ext", ".jpg");
				params.put("photo_type", "0");
				params.put("width", "640");
				params.put("height", "640");
				params.put("time", time);
				params.put("sign", sign);
				Map<String, File> file = new HashMap<String, File>();
				file.put("fileInput", iconfile);
				// If post throws, result stays "", the JSONObject constructor throws
				// JSONException, the exception is printed and no message is posted.
				String result = "";
				try {
					result = HttpFileUpTool.post("http://clan-server.example:8099/createClan", params, file, true);
					if (result == null) {
						handler.sendEmptyMessage(UPDATENULL);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					JSONObject json = new JSONObject(result);
					int st = json.getInt("st");
					if (st == 1) {
						JSONObject info = json.getJSONObject("info");
						SharedPreferences mySharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						// The server returns clan_id as an int, but it is stored as a string in
						// the preferences.
						editor.putString("clan_id", String.valueOf(info.getInt("clan_id")));
						editor.putString("family_name", clan_name);
						editor.commit();
						DBTools dbtool = new DBTools(SetFamilyInfoAct.this);
						BaiYueApp.userInfo = dbtool.getUserInfo();
						// The clan service starts only after the clan id has been saved and the
						// user info reloaded.
						Intent intent = new Intent(BaiYueApp.getContext(), FamilyTalkService.class);
						startService(intent);
						handler.sendEmptyMessage(CREATECLANOK);
					} else {
						handler.sendEmptyMessage(CREATECLANERRO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	@Override
	protected void onPause() {
		setKeyboardDown();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending messages from worker threads are dropped so that the handler does not touch
		// views after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Same flow as createClan, but it also sends clan_id, includes it in the signature, and
	 * manages the loading dialog itself.
	 */
	private void updateClanInfoByImg(final String clan_name, final String clan_notice) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(LOADINGSTART);
				String time = BaiYueApp.getUnixTime();
				String userId = BaiYueApp.userInfo.getUser_id();
				// For clan "5", time "100" and user "7" the signed string is
				// "clan_id=5&time=100&user_id=7&", again in key order.
				String s = "clan_id=" + BaiYueApp.userInfo.getClan_id() + "&" + "time=" + time + "&" + "user_id="
						+ userId + "&";
				String sign = BaiYueApp.md5(s);
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				params.put("clan_name", clan_name);
				params.put("clan_notice", clan_notice);
				params.put("clan_id", BaiYueApp.userInfo.getClan_id());
				params.put("img_ext", ".jpg");
				params.put("photo_type", "0");
				params.put("width", "640");
				params.put("height", "640");
				params.put("time", time);
				params.put("sign", sign);
				Map<String, File> file = new HashMap<String, File>();
				file.put("fileInput", iconfile);
				String result = "";
				try {
					result = HttpFileUpTool.post("http://clan-server.example:8099/updateClanInfoByImg", params, file, true);
					if (result == null) {
						handler.sendEmptyMessage(UPDATENULL);
						handler.sendEmptyMessage(LOADINGOVER);
						return;
					}
				} catch (IOException e) {
					// After an IOException, result is "", so parsing fails and LOADINGOVER is sent
					// a second time; the guard in the handler tolerates this.
					handler.sendEmptyMessage(LOADINGOVER);
					e.printStackTrace();
				}

				try {
					JSONObject json = new JSONObject(result);
					int st = json.getInt("st");
					if (st == 1) {
						JSONObject info = json.getJSONObject("info");
						SharedPreferences mySharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("clan_id", String.valueOf(info.getInt("clan_id")));
						editor.putString("family_name", clan_name);
						editor.commit();
						DBTools dbtool = new DBTools(SetFamilyInfoAct.this);
						BaiYueApp.userInfo = dbtool.getUserInfo();
						handler.sendEmptyMessage(SETCLANINFOOK);
					} else {
						handler.sendEmptyMessage(CSETCLANINFOERRO);
					}
					handler.sendEmptyMessage(LOADINGOVER);
				} catch (JSONException e) {
					handler.sendEmptyMessage(LOADINGOVER);
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) { // 说明拍照成功
				// This local fileName hides the static field; the crop gets a new
				// millisecond-named path under FileUtils.SDPATH.
				String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				String outpath = FileUtils.SDPATH + fileName;
				startPhotoZoom(outpath, CROPPICOK);
			}
			break;
		case CROPPICOK:// 切割图片完成
			// A cancelled crop leaves iconfile and the preview unchanged.
			if (resultCode != RESULT_OK) break;
			// The crop screen writes to the fixed file set as EXTRA_OUTPUT in startPhotoZoom, so
			// getCropPath must name the same file.
			iconfile = new File(getCropPath());
			Bitmap bitmap = BitmapFactory.decodeFile(iconfile.getAbsolutePath());
			ImageHelper helper = new ImageHelper(this, 90f, true);
			iv_clanpic.setImageBitmap(helper.getRoundedCornerBitmap(bitmap));
			break;
		case SELECTPICOK:
			// resultCode is not checked here; whether the crop starts depends only on the static
			// fileName being non-empty.
			if (!StringUtil.isEmpty(fileName)) {
				startPhotoZoom(fileName, CROPPICOK);
			}
			break;
		}
	}

	private String getCropPath() {
		// Must match the EXTRA_OUTPUT file in startPhotoZoom, which is getCropDir() plus
		// "crop.jpg".
		return AudioHelper.getCropDir() + "/crop.jpg";
	}

	/**
	 * Asks the system crop screen for a square 640x640 JPEG written to crop.jpg. With return-data
	 * false, the image comes back as that file and not in the result intent, and the request code
	 * passed in is returned to onActivityResult.
	 */
	private void startPhotoZoom(String fileName, int REQUE_CODE_CROP) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AudioHelper.getCropDir(), "crop.jpg")));
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUE_CODE_CROP);
	}
}
