package com.rennoren.activity.pomelo_game.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show a button getRightViewWidth() wide on their right
 * (the adapter lays that button out past the row's right edge). A row left more than half
 * open snaps open, otherwise it snaps shut; touching another row closes the open one.
 */
public class SwipeListView extends ListView {

    private final int mRightViewWidth;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mStartScroll;
    private View mTouchRow, mOpenRow;
    private boolean mDecided, mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDecided = false;
            mSwiping = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                settle(mOpenRow, 0);
            }
            mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && decide(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            decide(ev);
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            int x = mStartScroll + (int) (mDownX - ev.getX());
            mTouchRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, x)), 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            settle(mTouchRow, mTouchRow.getScrollX() > mRightViewWidth / 2 ? mRightViewWidth : 0);
            mSwiping = false;
            break;
        }
        return true;
    }

    /** The first move past the touch slop decides: mostly sideways on a row is a swipe. */
    private boolean decide(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
        if (!mDecided && (dx > mTouchSlop || dy > mTouchSlop)) {
            mDecided = true;
            mSwiping = mTouchRow != null && dx > dy;
            if (mSwiping) {
                // the list drops its press/tap state
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return mSwiping;
    }

    private void settle(View row, int scrollX) {
        ObjectAnimator.ofInt(row, "scrollX", scrollX).setDuration(150).start();
        mOpenRow = scrollX == 0 ? null : row;
    }
}
