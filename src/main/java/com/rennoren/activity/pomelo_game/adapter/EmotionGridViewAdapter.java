/*
 * Backs one page of an emoji grid. Each name maps to a drawable through EmotionUtils for the given
 * emotion_map_type and is drawn in a square ImageView itemWidth pixels wide, followed by one extra
 * cell with the delete icon. Cells are plain ImageViews created here and reused when the grid
 * passes one back.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.util.EmotionUtils;

import java.util.List;

/**
 * One page of the emoji panel: a square cell itemWidth wide per emoji name, then a delete cell
 * as the last item (getItem gives null for it).
 */
public class EmotionGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> emotionNames;
    private int itemWidth;
    /**
     * Passed unchanged to EmotionUtils.getImgByName, which uses it together with the name to
     * resolve the drawable.
     */
    private int emotion_map_type;

    public EmotionGridViewAdapter(Context context, List<String> emotionNames, int itemWidth, int emotion_map_type) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
        this.emotion_map_type = emotion_map_type;
    }

    @Override
    public int getCount() {
        // 最后一格是删除键
        return emotionNames.size() + 1;
    }

    @Override
    public String getItem(int position) {
        return position < emotionNames.size() ? emotionNames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast straight to ImageView, so the grid must pass back only views made by
        // this method.
        ImageView iv_emotion = (ImageView) convertView;
        if (iv_emotion == null) {
            iv_emotion = new ImageView(context);
            // One eighth of the width is used as padding on each side; e.g. itemWidth 96 gives 12
            // px, leaving a 72 px icon area.
            int padding = itemWidth / 8;
            iv_emotion.setPadding(padding, padding, padding, padding);
            iv_emotion.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        // The delete cell is found by position, the same index for which getItem returns null;
        // with 20 names, position 20 is the delete key.
        if (position == getCount() - 1) {
            iv_emotion.setImageResource(R.drawable.iv_emotiondel);
        } else {
            iv_emotion.setImageResource(EmotionUtils.getImgByName(emotion_map_type, emotionNames.get(position)));
        }
        return iv_emotion;
    }
}
