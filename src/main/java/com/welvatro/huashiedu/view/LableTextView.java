/*
 * Displays a piece of text as a styled label with an optional delete icon. It inflates a layout
 * into itself and forwards text, color, size, padding and background calls to the inner views.
 * Deletion is not wired to a click here: callers invoke deleteLable with the label's text, which
 * is passed on to the registered OnClickDeleteListener if one exists.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.huashiedu.R;

/**
 * 以标签形式显示文字的自定义View
 */
public class LableTextView extends LinearLayout {
    private Context mContext;
    private View mView;
    private TextView mTxtLabel;
    private ImageView mImageDelete;
    private OnClickDeleteListener mOnClickDeleteListener;
    private RelativeLayout mRelative;

    public LableTextView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_label_text, this);
        mRelative = mView.findViewById(R.id.relative_label_text);
        mTxtLabel = mView.findViewById(R.id.tv_label_text);
        mImageDelete = mView.findViewById(R.id.image_label_text);
    }

    public void setText(String str) {
        mTxtLabel.setText(str);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding goes to the inner layout, which also carries the background, so it spaces the
        // text inside the label rather than around it.
        mRelative.setPadding(left, top, right, bottom);
    }

    public void setTextSize(int size) {
        // TextView reads this value as sp.
        mTxtLabel.setTextSize(size);
    }

    /**
     * Takes a color resource id, not a color value; a raw color such as 0xFFFF0000 would fail the
     * resource lookup.
     */
    public void setTextColor(int color) {
        mTxtLabel.setTextColor(mContext.getResources().getColor(color));
    }

    public void setTextColor(ColorStateList color) {
        mTxtLabel.setTextColor(color);
    }

    public void setDelVisible(boolean visible) {
        if (visible) {
            mImageDelete.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden icon leaves no empty space beside the text.
            mImageDelete.setVisibility(View.GONE);
        }
    }

    public String getText() {
        return mTxtLabel.getText().toString();
    }

    /**
     * Takes a resource id (drawable or color), not a color value.
     */
    public void setTxtLabelBackground(int resId) {
        mRelative.setBackgroundResource(resId);
    }

    /**
     * 删除标签的接口
     */
    public interface OnClickDeleteListener {
        void deleteLabel(String text);
    }

    public void setOnClickDeleteListener(OnClickDeleteListener listener) {
        mOnClickDeleteListener = listener;
    }
    //删除标签的方法
    public void deleteLable(String text) {
        if (mOnClickDeleteListener != null) {
            mOnClickDeleteListener.deleteLabel(text);
        }
    }

}
