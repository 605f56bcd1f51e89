/*
 * Starts an Alipay payment on a background thread and reports the result on the thread that built
 * this object. payV2 runs the SDK's blocking PayTask there and posts the result map to mHandler.
 * mHandler wraps the map in PayResult and shows a toast for the status. On success it also sends
 * the return_update_flag broadcast and then calls the registered success listener. The context
 * must be an Activity, since PayTask is built from it.
 */
package com.welvatro.huashiedu.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;

import java.util.Map;

public class AliPayUtils {
    private static final int SDK_PAY_FLAG = 1;
    Context mContext;
    /**
     * Construct on a thread with a Looper, such as the main thread, because mHandler is created as
     * a field here and delivers results to that thread's queue.
     */
    public AliPayUtils(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * Returns this at once, before the payment finishes, so callers can chain on it; the result
     * arrives later through mHandler.
     */
    public AliPayUtils payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity)mContext);
                // Blocks until the payment UI closes, which is why it runs on its own thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("日志",result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        return this;
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        // The broadcast goes out before the listener call; any status other than
                        // 9000 triggers neither.
                        new DalnorenBroadcastUtils(mContext).sendBroadcast("return_update_flag", null);
                        paySuccessful();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                            Log.e("日志", payResult.toString());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Read only when a success message is handled, so it may be set after payV2 returns; while
     * null, success is only toasted and broadcast.
     */
    OnAliPaySuccessListener onAliPaySuccessListener;
    public void setOnAliPaySuccessListener(OnAliPaySuccessListener onAliPaySuccessListener){
        this.onAliPaySuccessListener = onAliPaySuccessListener;
    }
    public void paySuccessful(){
        if (onAliPaySuccessListener!=null){
            onAliPaySuccessListener.aliPaySuccess();
        }
    }
    public interface OnAliPaySuccessListener{
        void aliPaySuccess();
    }
}
