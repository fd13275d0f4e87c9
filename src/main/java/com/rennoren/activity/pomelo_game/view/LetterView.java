/*
 * Draws 28 entries in equal horizontal bands of the view's height and maps a touch's y position to
 * the band under it. The touched field holds the last band reported, so a slide reports each band
 * once on entering it. Any action other than down or move resets it, so the next touch reports
 * again.
 */
package com.rennoren.activity.pomelo_game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A–Z index beside a friend list: an arrow (back to the top), A to Z and #, drawn top to
 * bottom. Touching or sliding over an entry reports it once to the CharacterClickListener.
 */
public class LetterView extends View {

    public interface CharacterClickListener {
        void clickCharacter(String character);

        void clickArrow();
    }

    private static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharacterClickListener listener;
    private int touched = -1;

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCharacterListener(CharacterClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each entry gets one band. The text size is 80% of the band height or of the width,
        // whichever is smaller, and the baseline sits 80% of the way down the band; e.g. height
        // 560 gives 20 px bands.
        float cell = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Band from y: at height 560, y = 45 gives 45/560*28 = 2.25, index 2, "B". The index
            // is clamped because a slide can leave the view above or below.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (index != touched && listener != null) {
                // Index 0 is the arrow entry, so it goes to clickArrow instead of clickCharacter.
                if (index == 0) {
                    listener.clickArrow();
                } else {
                    listener.clickCharacter(LETTERS[index]);
                }
            }
            touched = index;
            break;
        default:
            touched = -1;
            break;
        }
        // Always consumes the event, so the view keeps receiving the moves that follow the down.
        return true;
    }
}
