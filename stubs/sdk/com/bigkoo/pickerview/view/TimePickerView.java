// Stands in for PickerView's TimePickerView: a NumberPicker per shown date/time field, with its label, in an AlertDialog.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final String[] mLabel;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] label) {
        mContext = context;
        mListener = listener;
        mType = type;
        mLabel = label;
    }

    /** Starts at now; fields not shown keep now's value, and a day past the month's end becomes its last day. */
    public void show() {
        final Calendar calendar = Calendar.getInstance();
        final LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER);
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (mType[i]) {
                pickers[i] = new NumberPicker(mContext);
                pickers[i].setMinValue(MIN[i]);
                // The day picker always runs to 31 here, while PickerView's day wheel follows the
                // length of the chosen month.
                pickers[i].setMaxValue(MAX[i]);
                pickers[i].setValue(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
                row.addView(pickers[i]);
                TextView label = new TextView(mContext);
                label.setText(mLabel[i]);
                row.addView(label);
            }
        }
        new AlertDialog.Builder(mContext).setView(row).setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    for (int i = 0; i < FIELDS.length; i++) {
                        if (pickers[i] == null) {
                            continue;
                        }
                        if (i == 2) {
                            day = pickers[i].getValue();
                        } else {
                            calendar.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
                        }
                    }
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    mListener.onTimeSelect(calendar.getTime(), row);
                }).show();
    }
}
