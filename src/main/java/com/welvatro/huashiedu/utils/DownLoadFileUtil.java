/*
 * Queues a file download with the system DownloadManager. The download is titled with the app name
 * and saved in the app's external Downloads directory, named after the last segment of the URL's
 * path.
 */
package com.welvatro.huashiedu.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.welvatro.huashiedu.R;

/**
 * 用系统DownloadManager下载更新文件，通知栏显示进度，完成后点击通知安装
 */
public class DownLoadFileUtil {
    private Context mContext;

    public DownLoadFileUtil(Context context) {
        mContext = context;
    }

    public void addDownLoadUrl(String url) {
        // A null or empty URL is ignored without any message.
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(mContext.getString(R.string.app_name))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
