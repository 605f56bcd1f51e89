/*
 * Provides the content of a publish-demand dialog with a close icon and a confirm text, and both
 * of them only dismiss the dialog. The caller must build the AlertDialog around this view and then
 * hand it over through setDialog; until that happens, clicks do nothing.
 */
package com.welvatro.huashiedu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.huashiedu.R;

/**
 * 发布需求dialog
 */
public class FaBuDemandDialogView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private ImageView mImageClose;
    private TextView mTxtConfirm;
    /**
     * Set from outside after the dialog is created; it is null until then, which the click handler
     * checks.
     */
    private AlertDialog dialog;

    public FaBuDemandDialogView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FaBuDemandDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FaBuDemandDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_fabu_demand, this);
        mImageClose = mView.findViewById(R.id.image_dialog_fabu_demand_close);
        mTxtConfirm = mView.findViewById(R.id.tv_dialog_fabu_demand_confirm);
        mImageClose.setOnClickListener(this);
        mTxtConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm behaves the same as close here: it only dismisses, with no further action.
            case R.id.tv_dialog_fabu_demand_confirm:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.image_dialog_fabu_demand_close:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
