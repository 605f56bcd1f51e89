/*
 * Wraps LocalBroadcastManager, so broadcasts stay inside the app process. A receiver chains
 * receiveBroadcast(action) and setOnReceivebroadcastListener(listener) in either order. It must
 * call unregisterBroadcast when done, because the manager keeps the receiver registered until
 * then.
 */
package com.dalnoren.jasonnetlibs.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播：附带数据放在extra "data"里，接收回调在主线程
 */
public class DalnorenBroadcastUtils {
    private LocalBroadcastManager mManager;
    private BroadcastReceiver mReceiver;
    private OnReceiveBroadcastListener mListener;

    public DalnorenBroadcastUtils(Context context) {
        mManager = LocalBroadcastManager.getInstance(context);
    }

    public void sendBroadcast(String action, Bundle data) {
        Intent intent = new Intent(action);
        // With a null Bundle the intent carries no "data" extra, so receivers must handle its
        // absence.
        if (data != null) intent.putExtra("data", data);
        mManager.sendBroadcast(intent);
    }

    public DalnorenBroadcastUtils receiveBroadcast(String action) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The listener is read when an intent is delivered, not when the receiver is
                // registered; an intent arriving before a listener is set is dropped.
                if (mListener != null) mListener.receiveReturn(intent);
            }
        };
        mManager.registerReceiver(mReceiver, new IntentFilter(action));
        return this;
    }

    public DalnorenBroadcastUtils setOnReceivebroadcastListener(OnReceiveBroadcastListener listener) {
        mListener = listener;
        return this;
    }

    public void unregisterBroadcast() {
        // Clearing the field makes a second call do nothing.
        if (mReceiver != null) mManager.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    public interface OnReceiveBroadcastListener {
        void receiveReturn(Intent intent);
    }
}
