/*
 * Compares the installed version with the server's, both passed in as extras, and offers a
 * download when UpdateUtil.compareVer reports the installed one as lower. downFile streams the
 * package on a worker thread into the app folder while a CommonProgressDialog shows progress and
 * offers a cancel. The thread reports back through handler, whose DOWNLOADOK case calls update.
 * update hands the file to the installer only after isSignedLikeThisApp has matched its package
 * name and signatures to this app.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.util.FileUtils;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.UpdateUtil;
import com.rennoren.activity.pomelo_game.view.CommonProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Shows the installed ("nowversion") and the server's ("newversion") version. When the server's
 * is newer, "立即更新" downloads it and opens the installer, as UuAct's update does.
 */
public class AppUpdateActivity extends Activity implements View.OnClickListener,
		CommonProgressDialog.OnOkAndCancelListener {

	private static final int DOWNLOADOK = 1;
	private static final int DOWNLOADFAIL = 2;
	private CommonProgressDialog mDialog;
	private String newversion;
	private String appPath;
	/**
	 * Written by onCancel on the main thread and read by the download loop; volatile makes the
	 * change visible to that thread between chunks.
	 */
	private volatile boolean isCancel;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADOK:
				// Runs on the main thread once the whole file is written, so update reads the
				// appPath the worker set.
				mDialog.cancel();
				update();
				break;
			case DOWNLOADFAIL:
				mDialog.dismiss();
				Toast.makeText(AppUpdateActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appupdateactivity);
		newversion = getIntent().getStringExtra("newversion");
		String nowversion = getIntent().getStringExtra("nowversion");
		TextView tv_newversion = (TextView) findViewById(R.id.tv_newversion);
		Button bt_update = (Button) findViewById(R.id.bt_update);
		((TextView) findViewById(R.id.tv_nowversion)).setText("当前版本：" + nowversion);
		((Button) findViewById(R.id.bt_back)).setOnClickListener(this);
		bt_update.setOnClickListener(this);
		// An empty server version, or one not above the installed one, hides the update button.
		if (!StringUtil.isEmpty(newversion) && UpdateUtil.compareVer(nowversion, newversion) < 0) {
			tv_newversion.setText("最新版本：" + newversion);
		} else {
			tv_newversion.setText("已是最新版本");
			bt_update.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_update:
			downFile("http://update.example:8099/appVer/1/" + newversion + ".apk");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(View v) {
		mDialog.dismiss();
		isCancel = true;
	}

	private void downFile(final String url) {
		// Reset so that a download started after an earlier cancel runs to the end.
		isCancel = false;
		mDialog = new CommonProgressDialog(this);
		mDialog.setProgressStyle(CommonProgressDialog.STYLE_HORIZONTAL);
		mDialog.setIndeterminate(true);
		mDialog.setOnOkAndCancelListener(this);
		mDialog.show();
		new Thread() {
			public void run() {
				InputStream is = null;
				OutputStream os = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.connect();
					if (conn.getResponseCode() == 200) {
						is = conn.getInputStream();
						FileUtils.createAppDir();
						appPath = Environment.getExternalStorageDirectory() + "/Android/data/"
								+ BaiYueApp.getContext().getPackageName() + "/app/newapp.apk";
						os = new FileOutputStream(appPath);
						// Switches the dialog from its indeterminate start to a byte range,
						// advanced by each chunk of up to 1024 bytes; e.g. a 3,000-byte file ends
						// at 3,000 after three reads.
						mDialog.setMax(conn.getContentLength());
						byte[] buf = new byte[1024];
						int len;
						int count = 0;
						// isCancel is checked before each read, so a cancel stops the copy within
						// one chunk. No message is then sent, and the dialog has already been
						// dismissed by onCancel.
						while (!isCancel && (len = is.read(buf)) != -1) {
							os.write(buf, 0, len);
							count += len;
							mDialog.setProgress(count);
						}
						os.close();
						is.close();
						if (!isCancel) {
							handler.sendEmptyMessage(DOWNLOADOK);
						}
					} else {
						// A reply other than 200, like any exception below, ends in the same
						// failure toast.
						handler.sendEmptyMessage(DOWNLOADFAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNLOADFAIL);
				} finally {
					try {
						// Closes the streams when an exception came before the closes above;
						// errors while closing are dropped.
						if (os != null) os.close();
						if (is != null) is.close();
					} catch (Exception ignored) {
					}
				}
			}
		}.start();
	}

	private void update() {
		// A file that fails the check is deleted rather than offered to the installer.
		if (!isSignedLikeThisApp(appPath)) {
			new File(appPath).delete();
			Toast.makeText(this, "更新包无效", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(appPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The archive must be this package, signed with this app's signatures.
	 */
	private boolean isSignedLikeThisApp(String path) {
		PackageManager pm = getPackageManager();
		// Reads the package name and signatures from the downloaded archive without installing it;
		// a missing or unreadable file gives null.
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures in the same order, each equal to
			// its counterpart.
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending download results, so handleMessage never runs against a destroyed activity
		// and its dialog.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
