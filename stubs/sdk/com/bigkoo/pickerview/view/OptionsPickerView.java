// Stands in for PickerView's OptionsPickerView: one to three linked NumberPickers in an AlertDialog.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final String mTitle;
    private final int mTextColor;
    private final int mTextSize;
    private List<?> mOptions1;
    private List<? extends List<?>> mOptions2;
    private List<? extends List<? extends List<?>>> mOptions3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int textColor, int textSize) {
        mContext = context;
        mListener = listener;
        mTitle = title;
        mTextColor = textColor;
        mTextSize = textSize;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    /** options2 holds the second level for each first-level item, options3 the third for each second-level one. */
    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
    }

    public void show() {
        final LinearLayout row = new LinearLayout(mContext);
        final NumberPicker p1 = picker(row);
        final NumberPicker p2 = mOptions2 == null ? null : picker(row);
        final NumberPicker p3 = mOptions3 == null ? null : picker(row);
        NumberPicker.OnValueChangeListener follow = (picker, oldValue, newValue) -> {
            if (picker == p1 && p2 != null) {
                fill(p2, mOptions2.get(p1.getValue()));
            }
            if (p3 != null) {
                fill(p3, mOptions3.get(p1.getValue()).get(p2.getValue()));
            }
        };
        fill(p1, mOptions1);
        follow.onValueChange(p1, 0, 0);
        p1.setOnValueChangedListener(follow);
        if (p2 != null) {
            p2.setOnValueChangedListener(follow);
        }
        // The choice is shown in an AlertDialog, while PickerView's own picker rises from the
        // bottom of the screen on wheels.
        new AlertDialog.Builder(mContext).setTitle(mTitle).setView(row).setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> mListener.onOptionsSelect(p1.getValue(),
                        p2 == null ? 0 : p2.getValue(), p3 == null ? 0 : p3.getValue(), row))
                .show();
    }

    private NumberPicker picker(LinearLayout row) {
        NumberPicker picker = new NumberPicker(mContext);
        // Below Android Q the builder's text colour and size are not applied, since NumberPicker
        // only gained those setters in Q; PickerView applies them on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mTextColor != 0) {
                picker.setTextColor(mTextColor);
            }
            if (mTextSize != 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
                        mContext.getResources().getDisplayMetrics()));
            }
        }
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void fill(NumberPicker picker, List<?> items) {
        String[] shown = items.isEmpty() ? new String[]{""} : new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            shown[i] = text(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setValue(0);
        picker.setMaxValue(shown.length - 1);
        picker.setDisplayedValues(shown);
    }

    /** Items other than strings show their getPickerViewText(), as the app's region beans offer. */
    private static String text(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
        } catch (ReflectiveOperationException e) {
            return String.valueOf(item);
        }
    }
}
