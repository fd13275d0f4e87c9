/*
 * Full-screen pager over the photos in PhotoListAct.dataList, opened at the index given by the
 * "position" extra. Each page's ImageView is created up front with the photo name prefixed by "s".
 * The selected page is then loaded again with the plain name through a differently configured
 * ImageHelper. When a "type" extra is present, photos belong to the talkUserId extra and delete is
 * hidden; otherwise they belong to the logged-in user. Deleting removes the current page's photo
 * on the server from a background thread, after which handler sets the list's update flag and
 * closes the screen.
 */
package com.rennoren.activity.pomelo_game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.bean.UserPhotoBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;

import java.util.ArrayList;

/**
 * 相片详情的界面
 * 
 */
public class PhotoGalleryActivity extends Activity {

	private Intent intent;
	private ImageView del_bt;
	private ViewPager pager;
	/**
	 * The starting page comes in as a string extra and must parse as an int, or onCreate throws.
	 */
	private int position;
	/**
	 * page follows the pager's current item and chooses which dataList entry delete targets.
	 */
	private int page, delectPage;
	private ViewPagerAdapter adapter;
	private TextView tv_photopagesize;
	private int size, location = 0;
	private ArrayList<ImageView> listViews = null;
	/**
	 * isOther is set before the initListViews loop runs, so it also decides whose URLs the
	 * prefixed images use.
	 */
	private boolean isOther = false;
	private String talkUserId;
	private static final int FINISH = 0;
	private static final int DELECTERRO = 1;
	private static final int PAGECHANGE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		del_bt = (ImageView) findViewById(R.id.gallery_del);
		tv_photopagesize = (TextView) findViewById(R.id.tv_photopagesize);
		del_bt.setOnClickListener(new DelListener());
		intent = getIntent();
		position = Integer.parseInt(intent.getStringExtra("position"));
		pager = (ViewPager) findViewById(R.id.gallery01);
		// 切换图片时
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// The page is recorded first so a delete targets the photo now shown.
				page = arg0;
				try {
					if (isOther) {
						ImageHelper imageHelper = new ImageHelper(
								PhotoGalleryActivity.this,
								1, true);
						String Url = ImageHelper.getPhotoUrl(talkUserId,
								PhotoListAct.dataList.get(arg0).getPhoto_name());
						imageHelper.display(listViews.get(arg0), Url);
					} else {
						ImageHelper imageHelper = new ImageHelper(
								PhotoGalleryActivity.this,
								1, true);
						String Url = ImageHelper
								.getPhotoUrl(BaiYueApp.userInfo.getUser_id(),
										PhotoListAct.dataList.get(arg0)
												.getPhoto_name());
						imageHelper.display(listViews.get(arg0), Url);
					}
				} catch (OutOfMemoryError e) {
				}

				// Reached even when loading the large image runs out of memory, so the counter
				// still updates.
				tv_photopagesize.setText((arg0 + 1) + "/" + size);
			}
		};
		pager.setOnPageChangeListener(pageChangeListener);
		if (intent.hasExtra("talkUserId")) {
			talkUserId = intent.getStringExtra("talkUserId");
		}
		listViews = new ArrayList<ImageView>();
		if (!intent.hasExtra("type")) {
			// The loop's local size shadows the field, which is only assigned after the adapter is
			// attached.
			for (int i = 0, size = PhotoListAct.dataList.size(); i < size; i++) {
				initListViews(PhotoListAct.dataList.get(i));
			}
		} else {
			// 他人相册中取图片
			del_bt.setVisibility(View.GONE);
			isOther = true;
			for (int i = 0, size = PhotoListAct.dataList.size(); i < size; i++) {
				initListViews(PhotoListAct.dataList.get(i));
			}
		}
		adapter = new ViewPagerAdapter();
		adapter.setViewPagerAdapter(listViews);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		// size must be set before the manual onPageSelected call below, because that call writes
		// it into the "n/size" label.
		size = listViews.size();
		// 第一页也同翻页时一样加载大图
		pageChangeListener.onPageSelected(position);
	}

	/**
	 * 获取图片链接加载图片
	 * 
	 */
	private void initListViews(UserPhotoBean photo) {
		ImageView img = new ImageView(this);
		ImageHelper imageHelper = new ImageHelper(this,
				0.0f, 1);
		if (isOther) {
			String Url = ImageHelper.getPhotoUrl(talkUserId,
					"s" + photo.getPhoto_name());
			imageHelper.display(img, Url);
		} else {
			String Url = ImageHelper.getPhotoUrl(BaiYueApp.userInfo.getUser_id(),
					"s" + photo.getPhoto_name());
			imageHelper.display(img, Url);
		}
		listViews.add(img);
	}

	private class DelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			delectPhoto();
		}
	}

	/**
	 * 删除图片
	 * 
	 */
	private void delectPhoto() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The dataList index is taken from whatever page is selected when the worker
				// thread starts.
				delectPage = page;
				boolean isdel = NetUtil.delUserPhoto(
						BaiYueApp.userInfo.getUser_id(),
						PhotoListAct.dataList.get(page).getPhoto_id());
				if (isdel) {
					handler.sendEmptyMessage(FINISH);
				} else {
					handler.sendEmptyMessage(DELECTERRO);
				}
			}
		});
		thread.start();
	}

	/**
	 * 界面控制
	 * 
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				PhotoListAct.isNeedUpdate = true;
				finish();
				break;
			case DELECTERRO:
				Toast.makeText(PhotoGalleryActivity.this, "相片删除失败",
						Toast.LENGTH_SHORT).show();
				break;
			case PAGECHANGE:
				// PAGECHANGE, posted from instantiateItem, resets page to the pager's actual
				// current item and refreshes size from the list.
				page=pager.getCurrentItem();
				size = listViews.size();
				break;
			}

		}
	};

	/**
	 * 装载视图
	 * 
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		ArrayList<ImageView> listViews;
	
		/**
		 * Counts the getItemPosition calls still to answer with POSITION_NONE; setting it to
		 * getCount in notifyDataSetChanged makes the pager drop and recreate every page instead of
		 * keeping cached ones.
		 */
		private int mChildCount = 0;  
	    @Override  
	      public int getItemPosition(Object object)   
	       {   
	        if ( mChildCount > 0) {  
	                mChildCount--;  
	                return POSITION_NONE;  
	          }  
	          return super.getItemPosition(object);   
	      }   
	     
	    @Override  
	    public void notifyDataSetChanged() {  
	          mChildCount = getCount();  
	           super.notifyDataSetChanged();  
	    }  
		public void setViewPagerAdapter(ArrayList<ImageView> listViews) {
			this.listViews = listViews;
		}

		public int getCount() {
			return listViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		// 销毁View
		public void destroyItem(ViewGroup container, int position, Object object) {
			((android.support.v4.view.ViewPager) container)
					.removeView(listViews.get(position % size));
		}

		// 绘制View
		public Object instantiateItem(View container, int position) {
			try {
				// A view still attached to an earlier parent is detached before being added, since
				// an Android view can have only one parent; any exception here is ignored.
				if (listViews.get(position).getParent() == null) {
					((android.support.v4.view.ViewPager) container).addView(
							listViews.get(position), 0);
				} else {
					((ViewGroup) listViews.get(position).getParent())
							.removeView(listViews.get(position));
					((android.support.v4.view.ViewPager) container).addView(
							listViews.get(position), 0);
				}
			} catch (Exception e) {
			}
			// Tapping a photo closes the gallery.
			listViews.get(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PhotoGalleryActivity.this.finish();
						}
					});
			// page is set to the last index here and then corrected when the posted PAGECHANGE
			// runs on the main thread.
			page = listViews.size() - 1;
			handler.sendEmptyMessage(PAGECHANGE);
			return listViews.get(position);
		}
	}

	@Override
	protected void onDestroy() {
		// 避免handler泄露
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		System.gc();
	}
}
