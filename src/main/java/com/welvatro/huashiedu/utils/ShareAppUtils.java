/*
 * Shares a web page to QQ or WeChat. The work starts in the constructor, so creating an instance
 * is the share action. Type 1 goes to QQ with the image URL passed through as it is. Types 2 and 3
 * build a WeChat webpage message, fetch a 120×120 thumbnail on a new thread, and send it to a chat
 * or to moments. Any other type does nothing.
 */
package com.welvatro.huashiedu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

/**
 * 分享网页：type 1 QQ，2 微信好友，3 微信朋友圈。成功时发出本地广播share_success
 */
public class ShareAppUtils {
    private Context mContext;

    /**
     * For type 1 the context must be an Activity, because shareToQQ casts it to one.
     */
    public ShareAppUtils(Context context, int type, String url, String title, String desc, String imageUrl) {
        mContext = context;
        if (type == 1) {
            shareToQQ(url, title, desc, imageUrl);
        } else if (type == 2 || type == 3) {
            // Type 2 picks the chat scene and type 3 the timeline scene.
            shareToWeiXin(type == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, url, title, desc, imageUrl);
        }
    }

    private void shareToQQ(String url, String title, String desc, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("imageUrl", imageUrl);
        Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext())
                .shareToQQ((Activity) mContext, params, new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        // Only a completed QQ share sends the broadcast; errors and cancels are
                        // silent. The WeChat path sends no broadcast here.
                        new DalnorenBroadcastUtils(mContext).sendBroadcast("share_success", null);
                    }

                    @Override
                    public void onError(UiError uiError) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    // 缩略图需在子线程下载，且小于32KB
    private void shareToWeiXin(final int scene, String url, String title, String desc, final String imageUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // Uses the same app id as WeiXinLoginUtils, so login and sharing register under one id.
        final IWXAPI api = WXAPIFactory.createWXAPI(mContext, WeiXinLoginUtils.WX_APP_ID, true);
        api.registerApp(WeiXinLoginUtils.WX_APP_ID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Glide's submit().get() blocks until the image loads, which is why this runs
                    // off the main thread. The result is decoded within 120×120 bounds.
                    Bitmap thumb = Glide.with(mContext.getApplicationContext()).asBitmap().load(imageUrl).submit(120, 120).get();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // JPEG at quality 80 keeps the small thumbnail compact. If loading fails, the
                    // message is sent without thumbData.
                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    msg.thumbData = out.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time makes each transaction unique: "webpage" followed by the
                // millisecond count.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                req.scene = scene;
                // Runs on the worker thread after the thumbnail attempt, whether or not that
                // attempt succeeded.
                api.sendReq(req);
            }
        }).start();
    }
}
