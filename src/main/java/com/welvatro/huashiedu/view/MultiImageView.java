/*
 * Shows images loaded by Glide in a grid. A single image is a square two thirds of the width; more
 * images are square cells three to a row with a 4 dp gap. setList rebuilds the children, and
 * onMeasure and onLayout both derive the cell size from the child count, so they agree on it. A
 * tap reports the image's index in the list.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.GlideApp;

import java.util.ArrayList;

/**
 * 多图显示控件: 一张图占宽度的2/3, 多张图每行3张
 */
public class MultiImageView extends ViewGroup {
    private int mGap;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = Global.dipTopx(context, 4);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setList(ArrayList<Object> list) {
        // Old images are dropped first; a null list leaves the view empty, and onMeasure then
        // gives it height 0.
        removeAllViews();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // Copied into a final local so each click listener reports its own index.
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, position);
                    }
                }
            });
            GlideApp.with(getContext()).load(list.get(i)).error(R.mipmap.pic_default_icon)
                    .placeholder(R.mipmap.pic_default_icon).into(image);
            addView(image);
        }
    }

    private int cellSize(int width) {
        // At width 300 px with a 12 px gap, several images get (300 - 24) / 3 = 92 px cells, while
        // one image gets 200 px.
        return getChildCount() == 1 ? width * 2 / 3 : (width - 2 * mGap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int rows = (getChildCount() + 2) / 3;
        // rows is the child count divided by 3, rounded up: four images give 2 rows and a height
        // of 2 * (92 + 12) - 12 = 196. No images give 0 rather than -gap.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * (cell + mGap) - mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int x = i % 3 * (cell + mGap);
            int y = i / 3 * (cell + mGap);
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
