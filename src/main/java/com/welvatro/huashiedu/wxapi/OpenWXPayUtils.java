/*
 * Builds a WeChat PayReq from the server's prepay map, registers a one-shot receiver for the pay
 * result broadcast, then sends the request. The receiver unregisters itself on the first result
 * and passes that result's errcode to the listener, so the listener must be set before pay().
 * pay() returns whether WeChat took the request, not the outcome of the payment.
 */
package com.welvatro.huashiedu.wxapi;

import android.content.Context;
import android.content.Intent;

import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：用服务端的预支付数据调起微信，结果由WXPayEntryActivity广播回来
 */
public class OpenWXPayUtils {
    private Context mContext;
    private Map<String, Object> mParams;
    private OnPayCompleteListener mListener;

    public interface OnPayCompleteListener {
        void payComplete(int resultStatus);
    }

    public OpenWXPayUtils(Context context, Map<String, Object> wechatParams) {
        mContext = context;
        mParams = wechatParams;
    }

    public OpenWXPayUtils setOnPayCompleteListener(OnPayCompleteListener l) {
        mListener = l;
        return this;
    }

    public boolean pay() {
        PayReq req = new PayReq();
        req.appId = value("appid");
        req.partnerId = value("partnerid");
        req.prepayId = value("prepayid");
        req.packageValue = value("package");
        req.nonceStr = value("noncestr");
        req.timeStamp = value("timestamp");
        req.sign = value("sign");
        // Each pay() registers its own receiver, which is removed only when a result arrives.
        final DalnorenBroadcastUtils receiver = new DalnorenBroadcastUtils(mContext);
        receiver.receiveBroadcast(WXEntryActivity.WX_PAY_ACTION).setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                receiver.unregisterBroadcast();
                // The result Bundle comes under the "data" extra, where WXEntryActivity's
                // broadcast carries errcode.
                int errCode = intent.getBundleExtra("data").getInt("errcode");
                if (mListener != null) {
                    mListener.payComplete(errCode);
                }
            }
        });
        // The app id comes from the server's map rather than WeiXinLoginUtils.WX_APP_ID.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId, true);
        api.registerApp(req.appId);
        return api.sendReq(req);
    }

    // 数字经Gson成为Double，如时间戳1.5E9需转回"1500000000"
    private String value(String key) {
        Object v = mParams.get(key);
        // A missing key gives null, which fails the instanceof test and casts to null.
        return v instanceof Double ? String.valueOf(((Double) v).longValue()) : (String) v;
    }
}
