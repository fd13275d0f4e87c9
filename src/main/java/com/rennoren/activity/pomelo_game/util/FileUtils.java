package com.rennoren.activity.pomelo_game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rennoren.activity.pomelo_game.BaiYueApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/** The app's picture folder on external storage, ending in "/" (same folder as PicHelper). */
	public static String SDPATH = appDir("pic") + "/";

	private static String appDir(String name) {
		return Environment.getExternalStorageDirectory() + "/Android/data/"
				+ BaiYueApp.getContext().getPackageName() + "/" + name;
	}

	/** Creates and returns the picture folder (internal cache/pic when no SD card is mounted). */
	public static String getCacheDir() {
		File file;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			file = new File(appDir("pic"));
		} else {
			file = new File(BaiYueApp.getContext().getCacheDir(), "/pic");
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/** Folder the downloaded update APK is written to. */
	public static void createAppDir() {
		File file = new File(appDir("app"));
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Chat pictures: at most 800 px a side and about 100 KB. */
	public static void compressAndGenImage(String src, String out) throws IOException {
		compress(src, out, 800, 100);
	}

	/** Album and doll-show pictures: at most 1280 px a side and about 300 KB. */
	public static void compressAndGenImageForUpLoad(String src, String out) throws IOException {
		compress(src, out, 1280, 300);
	}

	private static void compress(String src, String out, int maxSide, int maxKb) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (bitmap == null) {
			throw new IOException("cannot decode " + src);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		while (bos.size() / 1024 > maxKb && quality > 30) {
			bos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}
		bitmap.recycle();
		File outFile = new File(out);
		outFile.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(outFile);
		try {
			bos.writeTo(fos);
		} finally {
			fos.close();
		}
	}
}
