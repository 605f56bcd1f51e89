/*
 * Uploads a list of local files one at a time through MyBasePresenter.uploadSingleFile, starting
 * the next file only after the previous one succeeds. Results are posted as Messages to mHandler,
 * which forwards them to the listener on the handler's thread. Callers use setUploadTaskList, then
 * setUploadListener, then run. A single failed file ends the run, and stopUpload keeps any further
 * file from starting.
 */
package com.dalnoren.jasonnetlibs.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadAttachmentUtils {
    /**
     * Message codes passed to the listener as its msg argument.
     */
    public static final int MSG_UPLOAD_FAILURE = 100;
    public static final int MSG_UPLOAD_SUCCESS = 101;
    public static final int MSG_UPLOAD_COMPLETE = 102;
    private boolean mStopUpload = false;
    public ArrayList<String> mTaskList = new ArrayList<>();
    UploadAttachmentListener uploadattachmentlistener = null;
    Context mContext;
    /**
     * Index of the file being uploaded; -1 until run, then it advances once per success.
     */
    int mCurrUploadIndex = -1;
    private HashMap<String, String> hashMap = new HashMap<>();
    /**
     * Snapshot of the list size taken in run; reaching it means every file succeeded.
     */
    private int taskCount = 0;

    public UploadAttachmentUtils(Context context) {
        mContext = context;
    }

    public UploadAttachmentUtils setUploadTaskList(HashMap<String, String> map, ArrayList<String> list) {
        if (mTaskList != null) {
            mTaskList.clear();
            // The paths are copied into this utility's own list, so later changes to the caller's
            // list do not alter the run; the map is kept by reference.
            mTaskList.addAll(list);
        }
        this.hashMap = map;
        return this;
    }

    public void run() {
        // With no paths nothing is uploaded and no message is sent, so the listener is never
        // called.
        if (mTaskList == null || mTaskList.size() <= 0)
            return;
        taskCount = mTaskList.size();
        mCurrUploadIndex = 0;
        uploadOneAttachment();
    }


    public void uploadOneAttachment() {
        // The stop flag is checked only here, before a file starts; an upload already under way is
        // not cancelled.
        if (mCurrUploadIndex >= taskCount || mStopUpload) {
            return;
        }
        final String path = mTaskList.get(mCurrUploadIndex);

        // Each file uses a new presenter with its progress dialog turned off; the upload dialog
        // shown by MyBasePresenter.uploadFile is the only one displayed.
        MyBasePresenter.getInstance(mContext).progressShow(false, "上传中...")
                .uploadSingleFile(hashMap, new File(path), new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean o) {
                        Map<String, String> map = (Map<String, String>) o.data;
                        ImageAdapterMode mode = new ImageAdapterMode();
                        mode.localPath = path;
                        mode.url = map.get("url");
                        mode.path = map.get("path");
                        Message msg = new Message();
                        msg.what = MSG_UPLOAD_SUCCESS;
                        msg.obj = mode;
                        // arg1 carries the index before it advances. With two files: the first
                        // success sends index 0 and starts file 1; the second sends index 1, the
                        // index becomes 2, equal to taskCount, and COMPLETE follows.
                        msg.arg1 = mCurrUploadIndex;
                        mHandler.sendMessage(msg);
                        mCurrUploadIndex++;
                        if (mCurrUploadIndex == taskCount) {
                            Message msg1 = new Message();
                            msg1.what = MSG_UPLOAD_COMPLETE;
                            // Posted through the same handler after the last SUCCESS, so the
                            // listener sees that SUCCESS before COMPLETE.
                            mHandler.sendMessage(msg1);
                        } else {
                            uploadOneAttachment();// 上传下一个文件
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean o) {
                        Message msg = new Message();
                        // The index is not advanced and no further file is started, so the rest of
                        // the list is skipped.
                        msg.what = MSG_UPLOAD_FAILURE;
                        mHandler.sendMessage(msg);// 一次失败全部失败
                    }

                    @Override
                    public void onError(String e) {
                        Message msg = new Message();
                        msg.what = MSG_UPLOAD_FAILURE;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    public void stopUpload() {
        mStopUpload = true;
    }

    public UploadAttachmentUtils setUploadListener(UploadAttachmentListener uploadattachmentlistener) {
        this.uploadattachmentlistener = uploadattachmentlistener;
        return this;
    }

    private void uploadlistener(int msg, int position, ImageAdapterMode imageAdapterMode) {
        if (uploadattachmentlistener != null)
            uploadattachmentlistener.uploadattachment(msg, position, imageAdapterMode);
    }

    public interface UploadAttachmentListener {
        void uploadattachment(int msg, int position, ImageAdapterMode imageAdapterMode);
    }

    public static class ImageAdapterMode {
        public String localPath, url, path;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ImageAdapterMode) {
                ImageAdapterMode oImageAdapterMode = (ImageAdapterMode) o;
                if (localPath.equals(oImageAdapterMode.localPath)
                        && url.equals(oImageAdapterMode.url)
                        && path.equals(oImageAdapterMode.path))
                    return true;
            }
            return super.equals(o);
        }

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD_SUCCESS:
                    uploadlistener(msg.what, msg.arg1, (ImageAdapterMode) msg.obj);
                    break;
                case MSG_UPLOAD_FAILURE:
                    // Failure and completion carry no file, so the listener gets position -1 and a
                    // null result.
                    uploadlistener(msg.what, -1, null);
                    break;
                case MSG_UPLOAD_COMPLETE:
                    uploadlistener(msg.what, -1, null);
                    break;
                default:
                    break;
            }
        }
    };
}
