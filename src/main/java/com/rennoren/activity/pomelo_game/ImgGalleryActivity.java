/*
 * Shows one cached image full screen and closes when the layout is tapped.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennoren.activity.pomelo_game.util.FileUtils;

import java.io.File;

public class ImgGalleryActivity extends Activity {

	private ImageView iv_img;
	private RelativeLayout rl_mainlayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img);

		String img = this.getIntent().getExtras().getString("img");

		iv_img = (ImageView) findViewById(R.id.iv_img);
		rl_mainlayout = (RelativeLayout) findViewById(R.id.rl_mainlayout);

		// The file name comes from the "img" extra and is looked up under FileUtils.getCacheDir();
		// if the file does not exist, the ImageView stays empty.
		final String picUrl = FileUtils.getCacheDir() + "/" + img;
		File file = new File(picUrl);
		if (file.exists()) {

			try {
				// An OutOfMemoryError while decoding is caught, which leaves the view blank.
				Bitmap bitmap = BitmapFactory.decodeFile(picUrl);
				iv_img.setImageBitmap(bitmap);
			} catch (OutOfMemoryError ex) {

			}
		}

		rl_mainlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
