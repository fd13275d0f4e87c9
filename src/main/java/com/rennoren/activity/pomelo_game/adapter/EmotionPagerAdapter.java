/*
 * Pages a fixed list of prebuilt emoji GridViews: each page's view is the GridView itself, added
 * to the pager when the page is created and removed when the pager drops it.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * 表情面板的 ViewPager 适配器: one page per emoji GridView.
 */
public class EmotionPagerAdapter extends PagerAdapter {

    private List<GridView> gvs;

    public EmotionPagerAdapter(List<GridView> gvs) {
        this.gvs = gvs;
    }

    @Override
    public int getCount() {
        return gvs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the GridView as the page key, so the view and the key are the
        // same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(gvs.get(position));
        return gvs.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the GridView stays in gvs and is added again if the page
        // comes back.
        container.removeView((View) object);
    }
}
