/*
 * Builds a centred horizontal row of round page dots and moves the highlight between them.
 * initIndicator must run first, because it creates the children that playByStartPointToNext later
 * finds by index.
 */
package com.rennoren.activity.pomelo_game.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The row of page dots under the emoji pager: one dot per page, the current page's dot dark.
 */
public class EmojiIndicatorView extends LinearLayout {

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** 初始化指示点: count 个点, 第一个选中 */
    public void initIndicator(int count) {
        // Clears earlier dots so that a second call with a new page count replaces the row instead
        // of appending to it.
        removeAllViews();
        // Dot diameter is 8 dp in pixels, e.g. 16 px at density 2.0. Each side margin is half
        // that, so neighbouring dots sit one diameter apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(params);
            dot.setImageDrawable(dot(i == 0));
            addView(dot);
        }
    }

    /** 页面从 startPosition 切到 nextPosition 时移动选中点 */
    public void playByStartPointToNext(int startPosition, int nextPosition) {
        ((ImageView) getChildAt(startPosition)).setImageDrawable(dot(false));
        // Both positions must be below the count given to initIndicator, since getChildAt returns
        // null outside the row.
        ImageView next = (ImageView) getChildAt(nextPosition);
        next.setImageDrawable(dot(true));
        // The new dot starts at 1.5 times its size and shrinks back over 300 ms, a short pulse
        // that marks the change.
        next.setScaleX(1.5f);
        next.setScaleY(1.5f);
        next.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    /**
     * Each call makes a new drawable, so no two dots share one; only the fill colour differs
     * between the selected and unselected dots.
     */
    private GradientDrawable dot(boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(selected ? 0xff888888 : 0xffdddddd);
        return d;
    }
}
