// Stands in for PickerView's OptionsPickerBuilder: the settings of an OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private String mTitle;
    private int mTextColor;
    private int mTextSize;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        mTitle = title;
        return this;
    }

    /** The framework's NumberPicker has no divider colour, so this keeps its own. */
    public OptionsPickerBuilder setDividerColor(int color) {
        // The colour is dropped here, unlike PickerView, whose wheels draw their divider lines in
        // it.
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        mTextColor = color;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int sp) {
        mTextSize = sp;
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(mContext, mListener, mTitle, mTextColor, mTextSize);
    }
}
