/*
 * Lets the user pick images from the device's MediaStore, browsed one folder at a time. onCreate
 * builds the views and the grid adapter, then loadBuckets queries the images on a worker thread
 * and hands the folder list to handler, which fills lv_bucket on the main thread. Tapping a folder
 * copies its images into images and swaps the list for the grid. Tapping a picture goes through
 * onImagePicked, which toggles it in selected up to max. The OK button copies selected into
 * Bimp.tempSelectBitmap and raises the upload flag of the calling screen chosen by type;
 * CropAlbumActivity overrides onImagePicked to finish on the first tap instead.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.util.Bimp;
import com.rennoren.activity.pomelo_game.util.ImageBucket;
import com.rennoren.activity.pomelo_game.util.ImageItem;
import com.rennoren.activity.pomelo_game.util.PublicWay;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to PublicWay.num of the device's images, folder by folder. "完成" puts them into
 * Bimp.tempSelectBitmap and sets isNeedUpLoadPic of the caller named by the "type" extra
 * (0 TalkActivity, 1 FamilyTalkActivity, 2 GameActivity, 3 PhotoListAct/UserInfoActivity;
 * 4 is one picture for WWJMyInfoAct, which reads the result).
 */
public class AlbumActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int LOADOK = 1;
	/**
	 * Filled once, by the LOADOK message; a position in lv_bucket indexes straight into this list.
	 */
	private final List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Images of the folder on display. The grid adapter reads this list, so change it only on the
	 * main thread and follow each change with notifyDataSetChanged.
	 */
	private final List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Holds the same ImageItem objects as the bucket lists, so a pick made in one folder is still
	 * checked when that folder is opened again after visiting another.
	 */
	private final List<ImageItem> selected = new ArrayList<ImageItem>();
	protected int type;
	/**
	 * Selection cap: 1 for type 4, otherwise PublicWay.num.
	 */
	private int max;
	/**
	 * A third of the screen width, so three square cells fill a row; on a 1080-pixel-wide screen
	 * each cell and each Picasso resize is 360 by 360.
	 */
	private int cellSize;
	private TextView tv_title;
	private ListView lv_bucket;
	private GridView gv_album;
	protected Button bt_ok;
	private BaseAdapter gridAdapter;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADOK:
				// Runs on the main thread, so the bucket list and lv_bucket are only touched
				// there. Each label is the folder name with its image count in full-width
				// brackets, e.g. "Camera（12）".
				buckets.addAll((List<ImageBucket>) msg.obj);
				List<String> names = new ArrayList<String>();
				for (ImageBucket bucket : buckets) {
					names.add(bucket.bucketName + "（" + bucket.count + "）");
				}
				lv_bucket.setAdapter(new ArrayAdapter<String>(AlbumActivity.this,
						android.R.layout.simple_list_item_1, names));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumactivity);
		type = getIntent().getIntExtra("type", 0);
		max = type == 4 ? 1 : PublicWay.num;
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_bucket = (ListView) findViewById(R.id.lv_bucket);
		gv_album = (GridView) findViewById(R.id.gv_album);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		((Button) findViewById(R.id.bt_back)).setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		lv_bucket.setOnItemClickListener(this);
		gv_album.setOnItemClickListener(this);
		gridAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell keeps its layout: child 0 is the thumbnail and child 1 the check
				// mark, and the code below relies on that order.
				FrameLayout cell = (FrameLayout) convertView;
				if (cell == null) {
					cell = new FrameLayout(AlbumActivity.this);
					cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
					cell.addView(new ImageView(AlbumActivity.this));
					CheckBox cb = new CheckBox(AlbumActivity.this);
					// Not clickable or focusable, so a tap on the box still reaches the grid's
					// item click and onImagePicked.
					cb.setClickable(false);
					cb.setFocusable(false);
					cell.addView(cb, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
				}
				ImageItem item = images.get(position);
				Picasso.with(AlbumActivity.this).load(new File(item.imagePath))
						.resize(cellSize, cellSize).centerCrop()
						.into((ImageView) cell.getChildAt(0));
				CheckBox cb = (CheckBox) cell.getChildAt(1);
				cb.setChecked(selected.contains(item));
				// The check marks follow the OK button's visibility, so a subclass that hides the
				// button, as CropAlbumActivity does, shows none.
				cb.setVisibility(bt_ok.getVisibility());
				return cell;
			}
		};
		gv_album.setAdapter(gridAdapter);
		bt_ok.setText("完成(0/" + max + ")");
		loadBuckets();
	}

	/**
	 * Groups the MediaStore images, newest first, by folder.
	 */
	private void loadBuckets() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Insertion order is kept, and the cursor runs newest first. Each folder therefore
				// lands at the place of its newest image and lists its own images newest first.
				Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA,
								MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				// With no cursor the map stays empty, and an empty folder list is still posted.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ImageItem item = new ImageItem();
						item.imagePath = cursor.getString(0);
						ImageBucket bucket = map.get(cursor.getString(1));
						if (bucket == null) {
							bucket = new ImageBucket();
							bucket.bucketName = cursor.getString(1);
							bucket.imageList = new ArrayList<ImageItem>();
							map.put(bucket.bucketName, bucket);
						}
						bucket.imageList.add(item);
						bucket.count++;
					}
					cursor.close();
				}
				// The result is handed over as a fresh list; the worker never touches the
				// activity's lists itself.
				handler.sendMessage(handler.obtainMessage(LOADOK,
						new ArrayList<ImageBucket>(map.values())));
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both views share this listener, so the parent decides between opening a folder and
		// picking an image.
		if (parent == lv_bucket) {
			ImageBucket bucket = buckets.get(position);
			images.clear();
			images.addAll(bucket.imageList);
			gridAdapter.notifyDataSetChanged();
			tv_title.setText(bucket.bucketName);
			lv_bucket.setVisibility(View.GONE);
			gv_album.setVisibility(View.VISIBLE);
		} else {
			onImagePicked(images.get(position));
		}
	}

	/**
	 * Tapping a picked image unpicks it; a new pick beyond max only shows a toast. With max 1, a
	 * second image can be chosen only after the first is tapped again.
	 */
	protected void onImagePicked(ImageItem item) {
		if (selected.contains(item)) {
			selected.remove(item);
		} else if (selected.size() < max) {
			selected.add(item);
		} else {
			Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
		}
		gridAdapter.notifyDataSetChanged();
		bt_ok.setText("完成(" + selected.size() + "/" + max + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			// From a folder's pictures back goes to the folder list first.
			if (gv_album.isShown()) {
				gv_album.setVisibility(View.GONE);
				lv_bucket.setVisibility(View.VISIBLE);
				tv_title.setText("相册");
			} else {
				finish();
			}
			break;
		case R.id.bt_ok:
			// Cleared first, so the shared list holds exactly this screen's picks. Type 4 raises
			// no flag and leaves the caller to read the result.
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.addAll(selected);
			switch (type) {
			case 0:
				TalkActivity.isNeedUpLoadPic = true;
				break;
			case 1:
				FamilyTalkActivity.isNeedUpLoadPic = true;
				break;
			case 2:
				GameActivity.isNeedUpLoadPic = true;
				break;
			case 3:
				PhotoListAct.isNeedUpLoadPic = true;
				UserInfoActivity.isNeedUpLoadPic = true;
				break;
			default:
				break;
			}
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
