/*
 * Feeds a GridView of album photos: each cell is a square ImageView whose picture ImageHelper
 * loads asynchronously, and a tap opens the gallery at that index. The album owner's id is read
 * once from the hosting Activity's intent and drives both the image URLs and the gallery extras.
 * Cells are reused through convertView, so each bind clears the old picture and replaces the click
 * listener.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.PhotoGalleryActivity;
import com.rennoren.activity.pomelo_game.bean.UserPhotoBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.List;

/**
 * 相册九宫格: square thumbnails ("s" + photo_name) of the album whose owner is PhotoListAct's
 * "user_id" extra. A tap opens PhotoGalleryActivity at that photo; for someone else's album it
 * also passes "type" and "talkUserId", so the gallery loads their pictures and hides delete.
 */
public class PhotoListGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserPhotoBean> list;
    private String user_id;

    public PhotoListGridViewAdapter(Context context, List<UserPhotoBean> list) {
        mContext = context;
        this.list = list;
        // The context must be an Activity or this cast throws ClassCastException; the id stays
        // fixed for the adapter's whole life.
        user_id = ((Activity) context).getIntent().getStringExtra("user_id");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserPhotoBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only ImageViews are ever created here, so a recycled view can be cast directly.
        ImageView iv_photo = (ImageView) convertView;
        if (iv_photo == null) {
            iv_photo = new ImageView(mContext) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The width spec is passed for both sides, so each cell is as tall as its
                    // column is wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Clears the picture left by the previous position so it is not shown while the new one
        // loads.
        iv_photo.setImageDrawable(null);
        new ImageHelper(mContext, 0, 1).display(iv_photo,
                ImageHelper.getPhotoUrl(user_id, "s" + list.get(position).getPhoto_name()));
        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoGalleryActivity.class);
                // The index goes out as a String, so the gallery has to read it with
                // getStringExtra.
                intent.putExtra("position", String.valueOf(position));
                if (!StringUtil.equalStr(user_id, BaiYueApp.userInfo.getUser_id())) {
                    intent.putExtra("type", "1");
                    intent.putExtra("talkUserId", user_id);
                }
                mContext.startActivity(intent);
            }
        });
        return iv_photo;
    }
}
