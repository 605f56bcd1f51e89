/*
 * Draws a column of 29 labels, each centred in an equal slice of the view's height, and reports
 * the label under the finger as it moves. onTouchEvent sets mChoose, which onDraw reads to paint
 * that label in the primary colour. Lifting or cancelling the touch clears the highlight.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;

/**
 * 城市列表右侧的字母索引条
 */
public class LetterListView extends View {
    // The same keys CityListAdapter puts in the letter index.
    private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChoose = -1;
    private OnTouchingLetterChangedListener mListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(Global.dipTopx(context, 11));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(getResources().getColor(i == mChoose ? R.color.colorPrimary : R.color.text_color_2));
            // The baseline sits at the slice top plus half the slice height plus half the text
            // size. With a 1160 px view, h is 40, so at 33 px text row 2 draws at 80 + 36.5 =
            // 116.5.
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + (h + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a slice: y 580 in a 1160 px view gives 14.5, truncated to 14, which is "M". A
        // finger dragged above or below the view falls outside 0..28 and is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
        } else if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        // Returning true keeps move and up events coming after ACTION_DOWN.
        return true;
    }
}
