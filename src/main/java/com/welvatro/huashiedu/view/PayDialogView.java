/*
 * Shows a payment sheet for one order. It prints the price from the order map and lets the user
 * pick WeChat or Alipay. On confirm it posts the chosen mode and course id to the server, then
 * passes the server's reply to the matching payment helper. When that helper reports success, the
 * hosting AlertDialog is dismissed and the OnPayComplete listener, if set, is told. The owner must
 * build it with the order map and call setDialog before any close or successful payment, since
 * both dismiss that dialog.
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

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.alipay.AliPayUtils;
import com.welvatro.huashiedu.wxapi.OpenWXPayUtils;

import java.util.HashMap;
import java.util.Map;

public class PayDialogView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private View mView;
    /**
     * Order data given by the two-argument constructor; the layout constructors leave it null,
     * which skips the price line, while confirming still reads its "id".
     */
    private Map<String, Object> mOrderInfoMap;
    private AlertDialog dialog;
    /**
     * Selected payment mode, sent as "paymode" and used by pay to choose the helper; it starts as
     * "wechat" and changes only when a row is tapped.
     */
    private String mPayType="wechat";
    private ImageView mImageClose;
    private TextView mTxtPrice;
    private TextView mTxtConfirm;
    private RelativeLayout mRelativeWechat;
    private RelativeLayout mRelativeAlipay;
    private ImageView mImageWechatPay;
    private ImageView mImageAlipayPay;
    private OnPayComplete onpaycomplete;

    public interface OnPayComplete{
        void payComplete();
    }

    public PayDialogView(Context context, Map<String, Object> map) {
        super(context);
        mContext = context;
        mOrderInfoMap = map;
        initView();
    }
    public PayDialogView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        initView();
    }
    public PayDialogView(Context context, AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        // Inflates into this layout itself, so the returned view is this and the lookups search
        // the inflated children.
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay,this);
        mImageClose = mView.findViewById(R.id.image_dialog_pay_close);
        mImageWechatPay = mView.findViewById(R.id.image_dialog_pay_wechat_select);
        mImageAlipayPay = mView.findViewById(R.id.image_dialog_pay_alipay_select);
        mTxtPrice = mView.findViewById(R.id.tv_dialog_pay_price);
        mTxtConfirm = mView.findViewById(R.id.tv_dialog_pay_confirm);
        mRelativeWechat = mView.findViewById(R.id.relative_dialog_pay_wechat);
        mRelativeAlipay = mView.findViewById(R.id.relative_dialog_pay_alipay);

        if (mOrderInfoMap != null) {
            // The price is shown as stored, after the yuan sign, e.g. a price of 99.0 shows as
            // ￥99.0.
            mTxtPrice.setText("￥"+mOrderInfoMap.get("price"));
        }

        mImageClose.setOnClickListener(this);
        mRelativeWechat.setOnClickListener(this);
        mRelativeAlipay.setOnClickListener(this);
        mTxtConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping a row flips which check mark is visible and records the mode; only the confirm
        // button reaches the server.
        switch (v.getId()){
            case R.id.image_dialog_pay_close:
                dialog.dismiss();
                break;
            case R.id.relative_dialog_pay_wechat:
                mImageWechatPay.setVisibility(VISIBLE);
                mImageAlipayPay.setVisibility(GONE);
                mPayType="wechat";
                break;
            case R.id.relative_dialog_pay_alipay:
                mImageWechatPay.setVisibility(GONE);
                mImageAlipayPay.setVisibility(VISIBLE);
                mPayType="alipay";
                break;
            case R.id.tv_dialog_pay_confirm:
                getOrderInfo();
                break;
        }
    }

    private void getOrderInfo(){
        HashMap params = new HashMap<>();
        params.put("paymode",mPayType);
        // The id is read as a Double and truncated to a whole-number string, e.g. 12.0 becomes
        // "12"; any other stored type fails the cast.
        params.put("course_id", ((int)((double)mOrderInfoMap.get("id")))+"");
        MyBasePresenter.getInstance(mContext)
                .progressShow(true,"正在处理订单，请稍等...")
                .addRequestParams(params)
                .getOrderInfo(new BaseListener() {

                    @Override
                    public void onSuccess(BaseDataBean baseDataBean) {
                        Map<String,Object> resultMap = (Map<String, Object>) baseDataBean.data;
                        pay(resultMap);
                    }

                    @Override
                    public void onError(String s) {}

                    @Override
                    public void onFailure(BaseDataBean baseDataBean) {}
                });
    }

    /**
     * Chooses the helper by the current mode and hands it the matching part of the reply; a mode
     * that is neither value does nothing.
     */
    private void pay(Map<String,Object> resultMap){
        if (mPayType.equalsIgnoreCase("alipay")) {
            new AliPayUtils(mContext)
                    .payV2(resultMap.get("alipay") + "")
                    .setOnAliPaySuccessListener(new AliPayUtils.OnAliPaySuccessListener() {
                        @Override
                        public void aliPaySuccess() {
                            dialog.dismiss();
                            payComplete();
                        }
                    });
        } else if (mPayType.equalsIgnoreCase("wechat")) {
            try {
                // The "wechat" entry must be a map; the try block catches a failed cast and any
                // exception from the helper, leaving the dialog open.
                new OpenWXPayUtils(mContext, (Map<String, Object>) resultMap.get("wechat"))
                        .setOnPayCompleteListener(new OpenWXPayUtils.OnPayCompleteListener() {
                            @Override
                            public void payComplete(int resultStatus) {
                                dialog.dismiss();
                                // The outer class is named because inside this listener a bare
                                // payComplete would resolve to the listener's own payComplete(int)
                                // and not compile.
                                PayDialogView.this.payComplete();
                            }
                        })
                        .pay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void setOnPayCompleteListener(OnPayComplete onpaycomplete) {
        this.onpaycomplete = onpaycomplete;
    }

    /**
     * Forwards completion only when a listener was registered.
     */
    private void payComplete() {
        if (onpaycomplete != null) {
            onpaycomplete.payComplete();
        }
    }
}
