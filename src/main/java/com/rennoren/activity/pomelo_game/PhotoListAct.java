/*
 * Shows a grid of a user's photos, loaded on a background thread, and lets the owner of the list
 * upload new ones from the camera or from an album screen. Camera shots come back through
 * onActivityResult. Album picks are read from Bimp.tempSelectBitmap in onResume when the static
 * isNeedUpLoadPic flag is true. Each upload runs sendPic on its own thread: it compresses the
 * image, reads its size, posts it with a signed parameter set, moves the file into the app's pic
 * directory under the server's name, and refreshes the list. The worker threads report back by
 * posting to handler, which updates the adapter over the static dataList on the UI thread.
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.adapter.PhotoListGridViewAdapter;
import com.rennoren.activity.pomelo_game.bean.UserPhotoBean;
import com.rennoren.activity.pomelo_game.util.AudioHelper;
import com.rennoren.activity.pomelo_game.util.Bimp;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.PDialogutil;
import com.rennoren.activity.pomelo_game.util.PublicWay;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListAct extends Activity implements OnClickListener{
	/**
	 * Stays null until the SETUSERINFO message is handled, which is where it is first created.
	 */
	private PhotoListGridViewAdapter gridImageAdapter;// 自定义的适配器
	/**
	 * Static list shared with the adapter. initNewPhotoList replaces it wholesale. Later refreshes
	 * copy into it in place, so the adapter keeps its reference.
	 */
	public static List<UserPhotoBean> dataList;
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	/**
	 * When true at onResume, each image in Bimp.tempSelectBitmap is uploaded. It is reset to false
	 * in onCreate and again in onResume.
	 */
	public static Boolean isNeedUpLoadPic;
	/**
	 * Output path for the camera, set in photo() and read back when TAKE_PICTURE returns.
	 */
	private String picpath;
	/**
	 * When true at onResume, one refresh of the list runs and the flag is cleared.
	 */
	public static boolean isNeedUpdate = false;
	private View parentView;
	private Button bt_back;
	private GridView gridView;
	private TextView tv_uplaodpic;
	private LinearLayout ll_photoe;
	private String user_id;
	/**
	 * CAMERAP and SDKARDP are permission request codes. TAKE_PICTURE is an activity request code.
	 * The rest are handler message codes, so TAKE_PICTURE and USERPHOTOLIST can share the value 1
	 * without clashing.
	 */
	private static final int CAMERAP = 3;
	private static final int SDKARDP = 4;
	private static final int TAKE_PICTURE = 1;
	private static final int SETUSERINFO = 0;
	private static final int UPDATENULL = 2;
	private static final int USERPHOTOLIST = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photolist);
		// Inflated but never attached to the screen. It is used only as the anchor view passed to
		// showAtLocation.
		parentView = getLayoutInflater().inflate(R.layout.activity_userinfo, null);
		PublicWay.activityList.add(this);
		init();
		isNeedUpLoadPic = false;
		if (getIntent() != null){
			user_id = getIntent().getStringExtra("user_id");
			// The upload entry is shown only when the requested user_id matches the logged-in
			// user.
			if (!StringUtil.equalStr(user_id,BaiYueApp.userInfo.getUser_id())){
				tv_uplaodpic.setVisibility(View.GONE);
			}else {
				tv_uplaodpic.setVisibility(View.VISIBLE);
			}
		}

		pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        bt_back = (Button)findViewById(R.id.bt_back);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a tap outside the popup close
        // it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
		bt_back.setOnClickListener(this);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's root area, outside the buttons, dismisses it.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			@TargetApi(23)
			public void onClick(View v) {
				//动态权限赋予
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					try {
						int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.CAMERA);
						if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERAP);
						} else {
							photo();
							pop.dismiss();
							ll_popup.clearAnimation();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					photo();
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@TargetApi(23)
			public void onClick(View v) {
				//动态权限
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					try {
						// The album route is gated on WRITE_EXTERNAL_STORAGE. A grant that arrives
						// later resumes through SdkardPR.
						int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SDKARDP);

						} else {
							Intent intent = new Intent(PhotoListAct.this,
									AlbumActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", 3);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_translate_in,
									R.anim.activity_translate_out);
							pop.dismiss();
							ll_popup.clearAnimation();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(BaiYueApp.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				} else{
					Intent intent = new Intent(PhotoListAct.this, AlbumActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_out);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// First load of the list. Its result reaches the UI as SETUSERINFO.
		initNewPhotoList();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				if (resultCode == RESULT_OK) {
					// The millisecond timestamp gives each compressed copy a distinct name.
					String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
					String outpath = FileUtils.SDPATH + fileName;
					try {
						// sendPic only starts a thread, so later failures are shown through
						// UPDATENULL rather than this catch.
						sendPic(picpath, outpath);
					} catch (Exception e) {
						Toast.makeText(PhotoListAct.this, "上传图片失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
		}
	}
	/**
	 * Called after the camera permission dialog. A denial shows the PDialogutil dialog; a grant
	 * repeats what the camera button does when permission is already held.
	 */
	private void CameraPR(int grantResult){
		if (grantResult == PackageManager.PERMISSION_DENIED) {
			PDialogutil pDialogutil = new PDialogutil(this);
			pDialogutil.setNeedUpdateDialog();
		} else {
			photo();
			pop.dismiss();
			ll_popup.clearAnimation();
		}
	}
	/**
	 * Same as CameraPR, but for the album route after the storage permission dialog.
	 */
	private void SdkardPR(int grantResult){
		if (grantResult == PackageManager.PERMISSION_DENIED) {
			PDialogutil pDialogutil = new PDialogutil(this);
			pDialogutil.setNeedUpdateDialog();
		} else {
			Intent intent = new Intent(PhotoListAct.this, AlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			pop.dismiss();
			ll_popup.clearAnimation();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case CAMERAP:
				// 权限请求被取消时结果为空
				if (grantResults.length > 0) {
					CameraPR(grantResults[0]);
				}
				break;
			case SDKARDP:
				if (grantResults.length > 0) {
					SdkardPR(grantResults[0]);
				}
				break;
			default:
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * Runs on a new thread. It compresses filePath into outpath, then uploads outpath and, on a
	 * reply with st == 1, renames it and refreshes the list.
	 */
	private void sendPic(final String filePath,final String outpath) throws Exception {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.compressAndGenImageForUpLoad(filePath, outpath);
				} catch (IOException e) {
					e.printStackTrace();
					// Compression failure skips the upload and shows the network-failure toast.
					handler.sendEmptyMessage ( UPDATENULL );
					return;
				}
				String time = BaiYueApp.getUnixTime();
				String user_id = BaiYueApp.userInfo.getUser_id();
				// The sign is the md5 of a query-style string with a trailing '&'. For example,
				// time 123 and user 42 give "time=123&user_id=42&".
				String url = "time="+time+"&user_id="+user_id + "&";
				String sign = BaiYueApp.md5(url);

				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inJustDecodeBounds = true;//只读边,不读内容
				newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// With inJustDecodeBounds set, no bitmap is returned. Only outWidth and outHeight
				// of the compressed file are filled, for the width and height parameters.
				BitmapFactory.decodeFile(outpath,newOpts);
				int w = newOpts.outWidth;
				int h = newOpts.outHeight;

				Map<String, String> params = new HashMap<String, String>();
				params.put ( "user_id", user_id );
				params.put ( "img_ext",".jpg" );
				params.put ( "photo_type","1" );
				params.put ( "width", String.valueOf ( w ) );
				params.put ( "height", String.valueOf ( h ) );
				params.put ( "time", time );
				params.put ( "sign", sign );
				Map<String, File> file = new HashMap<String, File>();
				File f = new File(outpath);
				file.put ( "fileInput", f );
				String result = "";
				try {
					result = HttpFileUpTool.post("http://upload.example:8099/uploadFile", params, file,true);
					// A null reply counts as failure and ends the thread before any parsing.
					if (result == null){
						handler.sendEmptyMessage ( UPDATENULL );
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					JSONObject json = new JSONObject(result);
					int st = json.getInt("st");
					// st == 1 is the success case. Any other value shows the failure toast.
					if(st == 1){
						JSONObject info = json.getJSONObject("info");
						String photo_name = info.getString("photo_name");
						AudioHelper helper = new AudioHelper();
						String pic_dir = Environment
								.getExternalStorageDirectory()
								+ "/Android/data/"
								+ BaiYueApp.getContext().getPackageName()
								+ "/pic/";
						String audio_path = pic_dir + photo_name;
						// photo_name comes from the server. The rename happens only if the
						// canonical target stays inside pic_dir, so a name like "../x.jpg" is
						// skipped.
						if (isInsideDir(pic_dir, audio_path)) {
							helper.renameToNewFile(outpath, audio_path);
						}
						// Each successful upload triggers its own refresh.
						getNewPhotoList();
					} else {
						handler.sendEmptyMessage ( UPDATENULL );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USERPHOTOLIST:
				// Copies into the existing list instead of replacing it, so the adapter built in
				// SETUSERINFO still sees the data.
				if (msg.obj != null && dataList != null) {
					dataList.clear();
					dataList.addAll((List<UserPhotoBean>) msg.obj);
				}
				// Relies on SETUSERINFO having been handled first, since that is where
				// gridImageAdapter is created.
				gridImageAdapter.notifyDataSetChanged();
				// ll_photoe acts as the empty-state view, shown only when there are no photos.
				if (dataList.size() == 0) {
					ll_photoe.setVisibility(View.VISIBLE);
				} else {
					ll_photoe.setVisibility(View.GONE);
				}
				break;
			case SETUSERINFO:
				// Builds the adapter over whatever list initNewPhotoList stored.
				gridImageAdapter = new PhotoListGridViewAdapter(PhotoListAct.this,dataList);
				gridView.setAdapter(gridImageAdapter);
				if (dataList.size() == 0) {
					ll_photoe.setVisibility(View.VISIBLE);
				} else {
					ll_photoe.setVisibility(View.GONE);
				}
				break;
				case UPDATENULL:
					Toast.makeText(PhotoListAct.this, "网络问题上传失败", Toast.LENGTH_SHORT).show();
					break;
			default:
				break;
			}
		}
	};

	/**
	 * Canonical paths resolve "." and "..". Appending the separator stops a sibling such as
	 * /a/pic2/x from matching the base /a/pic. A path equal to dir itself returns false, and any
	 * IOException also returns false.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void initNewPhotoList (){
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Replaces the static list reference before the adapter exists, then asks the UI
				// thread to build the adapter.
				dataList = NetUtil.getUserPhotoList(user_id);
				handler.sendEmptyMessage(SETUSERINFO);

			}
		});
		t.start();
	}

	private void getNewPhotoList (){
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// The class lock serialises refreshes started by several uploads finishing close
				// together.
				synchronized (PhotoListAct.class) {
					// Always fetches the logged-in user's list, because only the owner's screen
					// can upload.
					List <UserPhotoBean> list = NetUtil.getUserPhotoList(BaiYueApp.userInfo.getUser_id());
					if (list != null && dataList != null){
						// Delivered 500 ms later. Nothing is sent if the fetch returned null or
						// the first load has not filled dataList.
						handler.sendMessageDelayed(handler.obtainMessage(USERPHOTOLIST, list), 500);
					}
				}
			}
		});
		t.start();
	}

	private void init() {
		gridView = (GridView) findViewById(R.id.myGrid);
		tv_uplaodpic = (TextView) findViewById(R.id.tv_uplaodpic);
		ll_photoe = (LinearLayout) findViewById(R.id.ll_photoe);
		tv_uplaodpic.setOnClickListener(this);
	}
	private void photo() {

		try {
			// 指定调用相机拍照后照片的储存路径
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Fixed name, so each capture overwrites the previous one before it is compressed to a
			// new timestamped file.
			String fileName = "baiyuepic.jpg";
			picpath = FileUtils.SDPATH + fileName;
			FileUtils.getCacheDir();
			Uri uri = Uri.fromFile(new File(picpath));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} catch (Exception e) {
			// Any failure while launching the camera shows this message.
			Toast.makeText(this, "请去授权应用访问摄像头", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onResume() {
		if (isNeedUpLoadPic){
			int size = Bimp.tempSelectBitmap.size();
			for (int i = 0; i < size; i++) {
				String filepath = Bimp.tempSelectBitmap.get(i).imagePath;
				// The index suffix keeps names distinct within one millisecond. For example, three
				// picks give ..._0.jpg, ..._1.jpg and ..._2.jpg.
				String outpath = Environment.getExternalStorageDirectory() + "/Android/data/" + BaiYueApp.getContext().getPackageName() + "/pic/" +
						String.valueOf(System.currentTimeMillis()) + "_" + i + ".jpg";
				try {
					sendPic(filepath,outpath);// 上传图片
				} catch (Exception e) {
					Toast.makeText(PhotoListAct.this, "上传图片失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Clearing the selection keeps the same images from being uploaded again on the next
		// resume.
		if (Bimp.tempSelectBitmap != null) {
			Bimp.tempSelectBitmap.clear();
		}
		isNeedUpLoadPic = false;
		if (isNeedUpdate) {
			getNewPhotoList();
			isNeedUpdate = false;
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.tv_uplaodpic:
			// Slides the popup content in before showing it at the bottom of the screen.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		}
	}
}
