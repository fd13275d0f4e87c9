package com.rennoren.activity.pomelo_game;

import android.os.Bundle;
import android.view.View;

import com.rennoren.activity.pomelo_game.util.ImageItem;

/**
 * Picks one image for a result: its path goes to SetFamilyInfoAct.fileName ("type" 3) or
 * SetUserInfoAct.fileName ("type" 4), which the caller then crops. Leaving without a pick leaves
 * the name empty.
 */
public class CropAlbumActivity extends AlbumActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bt_ok.setVisibility(View.GONE);
		setFileName(null);
	}

	@Override
	protected void onImagePicked(ImageItem item) {
		setFileName(item.imagePath);
		setResult(RESULT_OK);
		finish();
	}

	private void setFileName(String path) {
		if (type == 3) {
			SetFamilyInfoAct.fileName = path;
		} else if (type == 4) {
			SetUserInfoAct.fileName = path;
		}
	}
}
