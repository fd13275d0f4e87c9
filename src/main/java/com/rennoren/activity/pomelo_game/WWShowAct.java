/*
 * Uploads a local photo with a user caption. onCreate sizes the preview ImageView from screen
 * metrics, loads the file named by the "picpath" extra through Picasso with a width-fitting
 * transformation, and scrolls the ScrollView to its end. Tapping the upload button starts a worker
 * thread. That thread compresses the photo into a new file, builds signed form parameters
 * including the caption, and posts them with the file through HttpFileUpTool. Progress and outcome
 * come back as LOADINGSTART, LOADINGOVER, UPDATENULL and UPDATEOK messages to the handler field,
 * which drives the loading dialog and toasts and, on success, opens ShowWWListAct.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.rennoren.activity.pomelo_game.util.Bimp;
import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.HttpFileUpTool;
import com.rennoren.activity.pomelo_game.view.LoadDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传娃娃秀页面
 */
public class WWShowAct extends Activity implements View.OnClickListener {
	private Button bt_back;//返回按钮
	private Button bt_showww;//展示娃娃秀按钮

	private String picpath;//图片
	private String wwCreateTime;//娃娃创建时间
	private EditText et_wwshow;//图片内容
	private LoadDialog dialog ;

	/**
	 * What codes understood by the handler field; they are used only inside this activity.
	 */
	private static final int LOADINGSTART = 1;
	private static final int LOADINGOVER  = 2 ;
	private static final int UPDATENULL   = 3 ;
	private static final int UPDATEOK     = 4 ;

	private ImageView iv_wwshowpic;
	private  ScrollView sl_picview;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wwshow);

		if(Bimp.tempSelectBitmap!=null)
		{
			Bimp.tempSelectBitmap.clear();
		}

		// The launching Intent must carry extras with "picpath". Without extras, getExtras()
		// returns null and this line throws.
		picpath = getIntent().getExtras().getString("picpath");
		wwCreateTime = getIntent().getExtras().getString("wwCreateTime");
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_showww = (Button) findViewById(R.id.bt_showww);

		iv_wwshowpic = (ImageView) findViewById(R.id.iv_wwshowpic);
		sl_picview = (ScrollView) findViewById(R.id.sl_picview);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		ViewGroup.LayoutParams params = iv_wwshowpic.getLayoutParams();
		// Division happens before multiplication. For a 1080x1920 screen, width is 1080/9*8 = 960
		// and height is 1920/10*9 = 1728.
		params.width= screenWidth /9 * 8;
		params.height = screenHeight / 10 * 9;
		iv_wwshowpic.setLayoutParams(params);

		// NO_CACHE makes Picasso skip both reading and writing its memory cache, so the file at
		// picpath is decoded fresh every time.
		Picasso.with(this)
				.load(new File(picpath))
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.transform(getTransformation(iv_wwshowpic))
				.into(iv_wwshowpic);

		et_wwshow = (EditText) findViewById(R.id.et_wwshow);

		bt_back.setOnClickListener(this);
		bt_showww.setOnClickListener(this);

		// The handler field is created by a field initializer before onCreate runs, so it can be
		// used here. Posting defers the scroll until after the current main-thread message, which
		// gives the layout a chance to run first.
		handler.post(new Runnable() {
			@Override
			public void run() {
				sl_picview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});



	}

	/**
	 * The returned Transformation reads view.getWidth() only when Picasso applies it, so it uses
	 * whatever width layout has produced by then. Before layout that width is 0.
	 */
	private static Transformation getTransformation(final ImageView view) {
		return new Transformation() {

			@Override public Bitmap transform(Bitmap source) {
				int targetWidth = view.getWidth();
				// Bitmaps narrower than the view come back unchanged, so images are never scaled
				// up; zero-width sources are also returned as they are.
				if (source.getWidth() != 0 && source.getWidth() < targetWidth) {
					return source;
				}else if (source.getWidth() == 0){
					return source;
				}

				// Example: a 1000x1500 source in an 800-wide view gives ratio 1.5, target height
				// 1200, and a scaled 800x1200 bitmap. A view width of 0 gives target height 0, so
				// the source is returned.
				double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
				int targetHeight = (int) (targetWidth * aspectRatio);
				if(targetHeight != 0 && targetWidth != 0) {
					Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
					// Picasso's Transformation contract requires recycling the source whenever a
					// different bitmap is returned.
					if (result != source) {
						// Same bitmap is returned if sizes are the same
						source.recycle();
					}
					return result;
				} else {
					return source;
				}
			}

			// The key is the same constant string for every view and width.
			@Override public String key() {
				return "transformation" + " desiredWidth";
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back://点击返回按钮
				finish();
				break;
			case R.id.bt_showww://点击展示娃娃秀按钮
				showww();
				break;


			default:
				break;
		}

	}

	/**
	 * 处理上传图片部分
	 */
	private void showww()
	{
		// Each upload gets a new millisecond-timestamped name under FileUtils.SDPATH. This catch
		// only sees failures while starting the thread, because the work runs later on the worker.
		String fileName = System.currentTimeMillis() + ".jpg";
		final String outpath = FileUtils.SDPATH + fileName;
		try{
			sendPic(picpath,outpath);

		}catch(Exception e)
		{
			Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * 上传娃娃秀图片
	 */
	private void sendPic(final String filePath,final String outpath)throws Exception {
		Thread t = new Thread(new Runnable(){
			@Override
			public void run()
			{

				// The dialog is requested before compression so it is showing for the whole
				// upload.
				handler.sendEmptyMessage(LOADINGSTART);
				//进行裁剪和压缩
				try {
					FileUtils.compressAndGenImageForUpLoad(filePath, outpath);
				} catch (IOException e) {
					e.printStackTrace();
					// When compression fails, the failure toast and dialog dismissal are queued
					// and nothing is sent to the server.
					handler.sendEmptyMessage(UPDATENULL);
					handler.sendEmptyMessage(LOADINGOVER);
					return ;
				}
				//发送请求
				String userId = BaiYueApp.userInfo.getUser_id();
				String user_name = BaiYueApp.userInfo.getUser_name();
				// The string to sign is built as "create_time=<time>&user_id=<id>&". Its
				// BaiYueApp.md5 result goes out as "sign" next to the same create_time and
				// user_id.
				String waitsign = "create_time="+wwCreateTime+"&user_id="+userId+"&";

				String sign = BaiYueApp.md5(waitsign);

				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				//开始读入图片，此时把options.inJustDecodeBounds 设回true了
				newOpts.inJustDecodeBounds=true;
				newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				BitmapFactory.decodeFile(outpath,newOpts);//只读取尺寸，不返回图片

				int w = newOpts.outWidth;
				int h = newOpts.outHeight;

				Map<String,String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				params.put("img_ext", ".jpg");
				params.put("user_name", user_name);
				params.put("show_con",et_wwshow.getText().toString());
				params.put("width", String.valueOf(w));
				params.put("height",String.valueOf(h));
				params.put("create_time", wwCreateTime);
				params.put("sign", sign);

				Map<String, File> file = new HashMap<>();
				File f = new File(outpath);
				file.put("fileInput", f);
				// If post throws IOException, result stays "", so new JSONObject below throws
				// JSONException. In that case only the delayed LOADINGOVER is sent.
				String result = "";

				try {
					result = HttpFileUpTool.post("http://upload.example:8099/submitUserDollShow", params, file, true);
					if(result==null){
						handler.sendEmptyMessage(UPDATENULL);//上传服务器为空
						handler.sendEmptyMessage(LOADINGOVER);
						return ;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					JSONObject json = new JSONObject(result);
					int st = json.getInt("st");//1成功
					if(st == 1)//更新服务器成功
					{
						Log.e("time",System.currentTimeMillis()+"");
						// UPDATEOK is queued with the same one-second delay as the LOADINGOVER
						// below but earlier, so it is handled first.
						handler.sendEmptyMessageDelayed(UPDATEOK, 1000);
					}
					else
					{
						handler.sendEmptyMessage(UPDATENULL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessageDelayed(LOADINGOVER, 1000);

				return ;

			}
		});

		t.start();

	}
	@Override
	protected void onDestroy() {
		//remove handler
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * This Handler is created during construction on the main thread with no explicit looper, so
	 * handleMessage runs on the UI thread. That is why the worker reports only through it.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case LOADINGSTART:
					// Each LOADINGSTART builds a new dialog and overwrites the field. LOADINGOVER
					// dismisses only the latest one.
					LoadDialog.Builder builder = new LoadDialog.Builder(WWShowAct.this);
					dialog = builder.create();
					dialog.show();
					break;
				case LOADINGOVER:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;

				case UPDATENULL:
					Toast.makeText(WWShowAct.this, "上传娃娃秀失败", Toast.LENGTH_SHORT).show();

					break;
				case UPDATEOK:
					Toast.makeText(WWShowAct.this, "上传娃娃秀成功，送一次免费抓娃娃机会", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(WWShowAct.this,ShowWWListAct.class);
					// CLEAR_TOP reuses an existing ShowWWListAct in the task and clears the
					// activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;
			}
		}

	};
}
