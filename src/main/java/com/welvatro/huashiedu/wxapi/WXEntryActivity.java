/*
 * Receives WeChat's answers through IWXAPI.handleIntent, turns each into a local broadcast and
 * closes. A login answer goes out under WeiXinLoginUtils.WX_LOGIN_ACTION, carrying a code only on
 * success. A pay result goes out under WX_PAY_ACTION with its errcode, after a toast for cancel or
 * failure. Only a successful share is broadcast, as "share_success". WXPayEntryActivity inherits
 * all of this unchanged.
 */
package com.welvatro.huashiedu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvatro.huashiedu.utils.WeiXinLoginUtils;

/**
 * 微信回调：登录code、分享结果、支付结果，转为本地广播
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String WX_PAY_ACTION = "weixin_pay_result";
    private IWXAPI mWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the login app id; handleIntent needs this IWXAPI to decode WeChat's intent
        // into onReq or onResp.
        mWXApi = WXAPIFactory.createWXAPI(this, WeiXinLoginUtils.WX_APP_ID, true);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest answer when the running activity is
        // reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (!mWXApi.handleIntent(intent, this)) {
            // An intent the SDK does not recognize closes the activity here, since onResp will not
            // run to finish it.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        DalnorenBroadcastUtils broadcast = new DalnorenBroadcastUtils(this);
        Bundle bundle = new Bundle();
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                bundle.putString("code", ((SendAuth.Resp) resp).code);
            }
            // Sent on failure or cancel too, with an empty bundle, so WeiXinLoginUtils can report
            // failure.
            broadcast.sendBroadcast(WeiXinLoginUtils.WX_LOGIN_ACTION, bundle);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                MyToast.showToast("支付已取消", this);
            } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                MyToast.showToast("支付失败", this);
            }
            bundle.putInt("errcode", resp.errCode);
            broadcast.sendBroadcast(WX_PAY_ACTION, bundle);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            broadcast.sendBroadcast("share_success", null);
        }
        // Every answer finishes the activity, including types no branch handles.
        finish();
    }
}
