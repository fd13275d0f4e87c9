/*
 * Shows a user's large head image sized to the screen width, and closes on a tap anywhere on the
 * root layout.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennoren.activity.pomelo_game.util.ImageHelper;

public class UserImgActivity extends Activity  {

	private ImageView iv_img;
	private RelativeLayout rl_mainlayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img);
		// 获取前一个界面中传过来的用户id

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, because getExtras returns null when there are none. The
		// user_id value is used only to build the image URL.
		String img = bundle.getString("user_id");
		iv_img = findViewById(R.id.iv_img);
		rl_mainlayout=findViewById(R.id.rl_mainlayout);
		rl_mainlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ImageHelper imageHelper = new ImageHelper(UserImgActivity.this, 0.0F, true);
		// 获得屏幕宽度
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int width = dm.widthPixels;

		String bigUrl = ImageHelper.getUserBigHeadImageUrlByUserId(img);
		imageHelper.display(iv_img, bigUrl);
		ViewGroup.LayoutParams params = iv_img.getLayoutParams();
		// Equal width and height make the view a square as wide as the screen.
		params.width = width;
		params.height = width;
		iv_img.setLayoutParams(params);


	}

}
