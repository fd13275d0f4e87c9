/*
 * Downloads chat pictures on a shared three-thread pool into a pic cache folder, then marks the
 * message as loaded and stores it. loadBitmapFromNet cancels any unfinished download recorded for
 * the same TalkBean before submitting a new ImageLoadTask and recording its Future. The task
 * writes the response body to a file named by the message content and saves the message through
 * DBTools. It sends a refresh broadcast only when the open chat is this clan or this talker.
 */
package com.rennoren.activity.pomelo_game.util;

import android.content.Intent;
import android.os.Environment;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.db.DBTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * PIC帮助里类 放在cache中
 */
public class PicHelper {
	// 任务标记
	private static Map<TalkBean, Future<?>> mTaskTags = new LinkedHashMap<TalkBean, Future<?>>();
	// 任务管理者
	private static ExecutorService mThreadPool;

	// 初始化图片工具
	public PicHelper() {
		// The pool is static and created by the first instance only; later instances share it.
		if (mThreadPool == null) {
			mThreadPool = Executors.newFixedThreadPool(3);
		}
	}


	public void loadBitmapFromNet(TalkBean talk, String url) {
		Future<?> futrue = mTaskTags.get(talk);
		// Cancelling with interruption stops an in-flight download for the same message before its
		// replacement starts.
		if (futrue != null && !futrue.isCancelled()) {
			if (!futrue.isDone()) {
				System.out.println("取消 任务");
				futrue.cancel(true);
			}
		}
		// 将任务放入线程池执行
		futrue = mThreadPool.submit(new ImageLoadTask(talk, url));
		// 添加到任务集合
		mTaskTags.put(talk, futrue);
		System.out.println("标记 任务");
	}

	/**
	 * 从网络下载图片任务
	 */
	class ImageLoadTask implements Runnable {
		private String mUrl;
		private TalkBean talk;

		public ImageLoadTask(TalkBean talk, String url) {
			this.mUrl = url;
			this.talk = talk;
		}

		@Override
		public void run() {
			try {
				
				URL downloadURL = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection) downloadURL
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.connect();
				int code = conn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == code) {
					InputStream is = conn.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					// 确保缓存目录存在
					File picDir = new File(getCacheDir());
					File newFile = new File(picDir, talk.getContext());
					// The resolved file must sit inside the pic folder; a name that resolves
					// elsewhere ends the task without writing the file or updating the database.
					if (!newFile.getCanonicalPath().startsWith(picDir.getCanonicalPath() + File.separator)) {
						is.close();
						return;
					}
					OutputStream os = null;
					try {
						os = new FileOutputStream(newFile);
						while ((len = is.read(bs)) != -1) {
							os.write(bs, 0, len);
						}
					} finally {
						try {
							if (os != null) {
								os.close();
							}
						} finally {
							try {
								is.close();
							} finally {
								conn.disconnect();
							}
						}
					}
					
					talk.setLoadok("1");
					DBTools dbtool = new DBTools(BaiYueApp.getContext());
					dbtool.addFamilyTalkToDB(talk);
					// Returns without a broadcast when the open chat is neither the user's clan
					// nor this talker; the message has still been saved.
					if(!StringUtil.equalStr(BaiYueApp.nowTalk_id, BaiYueApp.userInfo.getClan_id()) && !StringUtil.equalStr(BaiYueApp.nowTalk_id, talk.getTalkUserId())){
						
						return;
					}
					// 发动一个通知去通知聊天界面更新 使用广播的方法
					Intent intent = new Intent(
							"com.rennoren.activity.pomelo_socketdemo.RECEIVER");
					
					BaiYueApp.getContext().sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得缓存的文件夹
	 */
	private String getCacheDir() {
		String sdState = android.os.Environment.getExternalStorageState();
		File file = null;
		// External storage is used only when mounted; otherwise the app's internal cache directory
		// holds the pictures.
		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			// 得到app内的目录
			file = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/"
					+ BaiYueApp.getContext().getPackageName() + "/pic");

		} else {
			file = new File(BaiYueApp.getContext().getCacheDir(), "/pic");// 得到app缓存目录
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	public String getPicUrlByUserId(String user_id, String AudioName){
		
		// Picks a shard folder from the last decimal digit: user id 12345 gives 5, so the path is
		// disk/5/12345/2/ followed by the file name.
		int ui = Integer.valueOf(user_id) % 10;
		
		String url = "http://pic.example:8099/disk/" + ui + "/" + user_id + "/2/" + AudioName;
		
		return url;
	}
	// 对文件重命名
		public boolean renameToNewFile(String loadPath, String newPath) {
			File loadFile = new File(loadPath);
			File newFile = new File(newPath);
			boolean isOk = loadFile.renameTo(newFile);
			return isOk;
		}
}
