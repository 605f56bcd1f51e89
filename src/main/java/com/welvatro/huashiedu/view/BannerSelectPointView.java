/*
 * Draws a centred row of indicator icons, one selected and the rest unselected, for a paging
 * control. Callers set the count and icons with setPointNum, then call setSelectIndex, which
 * triggers the redraw. The bitmap decoded during onDraw is kept in a field so that setPointHeight
 * can base its vertical offset on the icon height.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.welvatro.huashiedu.R;

public class BannerSelectPointView extends View
{
    Context mContext;
    private Bitmap bitmap;
    int mViewNum = 0, mCurrSelectIndex = 0;
    int mSelectedIcon = R.mipmap.pic_banner_select_icon,
            mUnSelectedIcon = R.mipmap.pic_banner_unselect_icon;
    int mPointHeight = 0;
    
    public BannerSelectPointView(Context context) {
        super(context);
        mContext = context;
    }

    public BannerSelectPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BannerSelectPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * Does not redraw, so follow it with setSelectIndex to show the new count.
     */
    public void setPointNum(int num){
    	mViewNum = num;
    }
    public void setPointNum(int num, int selected, int unselect){
    	mViewNum = num;
    	mSelectedIcon = selected;
    	mUnSelectedIcon = unselect;
    }
    
    public void setSelectIndex(int index){
    	mCurrSelectIndex = index;
    	invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bitmap = null;
        // Each icon takes its own width plus an equal gap, so n icons span (2n−1) widths centred
        // in the view. For example, with a width of 300 and three 10 px icons, x = 150 − 25 = 125,
        // giving lefts of 125, 145 and 165. With a count of 0 nothing is drawn and bitmap stays
        // null.
        for(int i = 0; i < mViewNum; i++){
        	if(i == mCurrSelectIndex){
        		bitmap = BitmapFactory.decodeResource(getResources(), mSelectedIcon);
        	}else{
        		bitmap = BitmapFactory.decodeResource(getResources(), mUnSelectedIcon);
        	}
            float x = getMeasuredWidth() / 2.0f - (mViewNum * bitmap.getWidth()
            		+ (mViewNum - 1) * bitmap.getWidth()) / 2.0f;
            float left = x + i * 2.0f * bitmap.getWidth();
            if(mPointHeight != 0){
                canvas.drawBitmap(bitmap, left, mPointHeight, null);
            }else{
                // Without an explicit height, the row sits three icon heights above the bottom
                // edge.
                canvas.drawBitmap(bitmap, left, getMeasuredHeight() - bitmap.getHeight() * 3, null);
            }
        }
    }

	public void setPointHeight(int dHeight) {
		// Before any draw, the same formula is used with a fixed 12 in place of the icon height.
		if(bitmap == null){
			//未提前调用draw方法，取默认适用高度
			mPointHeight = getMeasuredHeight() - 3 * 12 - dHeight;
		}else{
			mPointHeight = getMeasuredHeight() - bitmap.getHeight() * 3 - dHeight;
		}
	}
}
