/*
 * Keeps a splash image in the app's files directory under one fixed name. startPic asks the server
 * for an image URL and, when one is given, downloads it in the background into that file. loadPic
 * passes the file's path to the listener, or an empty string if no file exists. The two are
 * independent, so an image fetched in this run is only seen by a later loadPic call.
 */
package com.welvatro.huashiedu.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 开屏图片：startPic()下载服务器配置的图片存为文件供下次启动使用，loadPic()交出已存图片路径
 */
public class GetStartBGUtils {
    private Context mContext;
    private File mPicFile;
    /**
     * Must be set through getStartPicListener before loadPic is called, or loadPic does nothing.
     */
    private GetStartPic mListener;

    public interface GetStartPic {
        void getstartpic(String path);
    }

    public GetStartBGUtils(Context context) {
        mContext = context;
        mPicFile = new File(context.getFilesDir(), "start_pic");
    }

    /**
     * Returns this so the listener can be set and loadPic called in one chain.
     */
    public GetStartBGUtils getStartPicListener(GetStartPic listener) {
        mListener = listener;
        return this;
    }

    //无已存图片时返回空串
    public void loadPic() {
        if (mListener != null)
            mListener.getstartpic(mPicFile.exists() ? mPicFile.getPath() : "");
    }

    public void startPic() {
        MyBasePresenter.getInstance(mContext).startPic(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // The server data is read as a map holding a "url" string. An empty or missing URL
                // skips the download and keeps any file already stored.
                String url = (String) ((Map<String, Object>) baseDataBean.data).get("url");
                if (!TextUtils.isEmpty(url)) download(url);
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    //先写临时文件，完整下载后再替换，避免下次启动读到半张图
    private void download(String url) {
        // The callback runs on an OkHttp background thread, and this path never notifies the
        // listener.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response outside the 2xx range leaves the existing file untouched.
                if (!response.isSuccessful()) return;
                File tmp = new File(mPicFile.getPath() + ".tmp");
                try (FileOutputStream out = new FileOutputStream(tmp)) {
                    out.write(response.body().bytes());
                }
                // The rename runs only after try-with-resources has closed the stream, so the
                // whole body has been written first.
                tmp.renameTo(mPicFile);
            }
        });
    }
}
