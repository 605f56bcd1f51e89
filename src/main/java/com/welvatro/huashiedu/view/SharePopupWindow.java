/*
 * Bottom share menu that holds the share link, title, description and image, taken from a map or
 * from defaults when none is given. Tapping a share icon first requires a login. The tap then
 * records a type code, builds a ShareAppUtils for the qq, weixin or pengyouquan icons, and
 * dismisses the popup. A "share_success" broadcast receiver registered in the constructor removes
 * itself on the first success and notifies the ShareSuccess listener.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.ShareAppUtils;

import java.util.Map;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private View mView;
    Context mContext;
    private ImageView mQQ;
    private ImageView mWeiXin;
    private ImageView mWeiBo;
    private ImageView mPengYouQuan;
    private Button mCancle;
    String mShareUrl = "";
    String mShareTitle = "";
    String mShareDesc = "";
    String mShareImage = "";
    private DalnorenBroadcastUtils mShareSuccessBroadcast;
    private ShareSuccess sharesuccess;
    private ShareAppUtils mShareAppUtils;

    /**
     * Type code of the last tapped icon: 1 qq, 2 weixin, 3 pengyouquan, 4 weibo; -1 until one is
     * tapped.
     */
    private int mShareType = -1;

    public interface ShareSuccess{
        void onShareSuccess();
    }

    public SharePopupWindow(Context context, Map<String, String> shareTip) {
        super(context);
        mContext = context;
        // With a map, the "link", "title" and "img" keys fill the fields and an empty title falls
        // back to the app name; the description is read from "title" as well.
        if (shareTip != null) {
            mShareUrl = shareTip.get("link");
            mShareTitle = shareTip.get("title");
            if (TextUtils.isEmpty(mShareTitle)) {
                mShareTitle = mContext.getResources().getString(R.string.app_name);
            }
            mShareDesc = shareTip.get("title");
            if (TextUtils.isEmpty(mShareDesc)) {
                mShareDesc = shareTip.get("title");
            }
            mShareImage = shareTip.get("img");
        } else {
            // Without a map a fixed link is used, the title and description both become the app
            // name, and the image stays empty.
            mShareUrl = "http://api.example/wap/setting-protocol.html";
            mShareTitle = mContext.getResources().getString(R.string.app_name);
            mShareDesc = mShareTitle;
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's own width and height set below decide its size.
        mView = inflater.inflate(R.layout.view_share, null);
        mQQ = mView.findViewById(R.id.share_iv_qq);
        mWeiXin = mView.findViewById(R.id.share_iv_weixin);
        mWeiBo = mView.findViewById(R.id.share_iv_weibo);
        mPengYouQuan = mView.findViewById(R.id.share_iv_pengyouquan);
        mCancle = mView.findViewById(R.id.share_btn_cancle);
        mQQ.setOnClickListener(this);
        mWeiXin.setOnClickListener(this);
        mWeiBo.setOnClickListener(this);
        mPengYouQuan.setOnClickListener(this);

        mCancle
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupWindowAnim);
        // Translucent black backdrop with alpha 0xB0, about 69 percent opaque; focusable lets the
        // popup take key input such as back.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        // A dismiss with no share under way removes the success receiver; after a share it stays
        // until the success arrives or the owner calls unRegisterBroadcast.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mShareSuccessBroadcast != null && mShareAppUtils == null)
                    mShareSuccessBroadcast.unregisterBroadcast();
            }
        });
        mShareSuccessBroadcast = new DalnorenBroadcastUtils(mContext);
        mShareSuccessBroadcast.receiveBroadcast("share_success")
                .setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                    @Override
                    public void receiveReturn(Intent data) {
                        // Unregistering before notifying means at most one success reaches the
                        // listener per registration.
                        mShareSuccessBroadcast.unregisterBroadcast();
                        shareSuccess();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Without a login the tap returns early and the popup stays open.
        if (!Global.checkoutLogin(mContext))
            return;
        switch (v.getId()) {
            case R.id.share_iv_weixin:
                mShareType = 2;
                mShareAppUtils = new ShareAppUtils(mContext, 2, mShareUrl, mShareTitle, mShareDesc, mShareImage);
                break;
            case R.id.share_iv_qq:
                mShareType = 1;
                mShareAppUtils = new ShareAppUtils(mContext, 1, mShareUrl, mShareTitle, mShareDesc, mShareImage);
                break;
            case R.id.share_iv_weibo:
                // The weibo icon only records its code and builds no helper, so the dismiss that
                // follows removes the success receiver unless an earlier tap built one.
                mShareType = 4;
                break;
            case R.id.share_iv_pengyouquan:
                mShareType = 3;
                mShareAppUtils = new ShareAppUtils(mContext, 3, mShareUrl, mShareTitle, mShareDesc, mShareImage);
                break;
        }
        dismiss();
    }

    public int getmShareType() {
        return mShareType;
    }

    public void unRegisterBroadcast(){
        // Lets the owner drop the receiver once a share was started and the popup is going away;
        // it does not check whether the receiver was already removed.
        mShareSuccessBroadcast.unregisterBroadcast();
    }

    public void setOnShareSuccessListener(ShareSuccess listener){
        sharesuccess = listener;
    }
    private void shareSuccess(){
        if(sharesuccess!=null)
            sharesuccess.onShareSuccess();
    }
}
