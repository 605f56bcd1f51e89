/*
 * A FrameLayout holding one single-line EditText that fills its width; callers set the hint and
 * read the text through the wrapper.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welvatro.huashiedu.Global;

/**
 * 对话框中的输入框
 */
public class EditTextItemView extends FrameLayout {
    private EditText mEdit;

    public EditTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = Global.dipTopx(context, 20);
        // 20 dp on the sides, half that on top and none below, for example 60, 30, 60 and 0 px at
        // 3x density.
        setPadding(padding, padding / 2, padding, 0);
        mEdit = new EditText(context);
        mEdit.setSingleLine();
        addView(mEdit, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setHintText(String hint) {
        mEdit.setHint(hint);
    }

    public String getText() {
        return mEdit.getText().toString();
    }
}
