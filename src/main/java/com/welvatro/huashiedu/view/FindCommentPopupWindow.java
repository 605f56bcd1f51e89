/*
 * Shows a small popup with like and comment actions, built from an inflated panel when the popup
 * is constructed. A click on either action first requires Global.checkoutLogin to pass. It then
 * dismisses the popup and reports the action to the registered listener as the string "zan" or
 * "comment". setZan switches the like label between liking and cancelling, so the caller can
 * reflect the current state before showing the popup.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;

/**
 * 点赞/评论 弹出窗口
 */
public class FindCommentPopupWindow extends PopupWindow implements View.OnClickListener {
    Context mContext;
    private OnTextClickListener ontextclicklistener;// 点赞/评论点击事件
    private View mView;
    private TextView mTxtZan, mTxtComment;

    public FindCommentPopupWindow(Context context) {
        super(context);
        this.mContext=context;
        initView();
    }

    public View getView() {
        return mView;
    }

    /**
     * Pass true when the item is already liked so the button reads 取消, otherwise it reads 赞; the
     * listener receives "zan" in both cases, so the caller decides which way to toggle.
     */
    public void setZan(boolean isZan) {
        if (isZan) {
            mTxtZan.setText("取消");
        } else {
            mTxtZan.setText("赞");
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_find_comment_panel,
                null);

        mTxtZan = mView.findViewById(R.id.tv_find_comment_panel_zan);
        mTxtComment = mView.findViewById(R.id.tv_find_comment_panel_comment);

        // 设置视图
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with the transparent background below, lets the window close
        // on back press or an outside touch without drawing a visible frame.
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        mTxtZan.setOnClickListener(this);
        mTxtComment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_find_comment_panel_comment:
                // When the login check fails, the popup stays open and no mode is reported.
                if(!Global.checkoutLogin(mContext)){
                    return;
                }
                dismiss();
                click("comment");
                break;
            case R.id.tv_find_comment_panel_zan:
                if(!Global.checkoutLogin(mContext)){
                    return;
                }
                dismiss();
                click("zan");
                break;
            default:
                break;
        }
    }

    /**
     *  设置点击监听
     */
    public void setOnTextClickListener(OnTextClickListener ontextclicklistener) {
        this.ontextclicklistener = ontextclicklistener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void click(String mode) {
        if (ontextclicklistener != null)
            ontextclicklistener.onClick(mode);
    }

    public interface OnTextClickListener {
        public void onClick(String mode);
    }
}
