/*
 * Holds one 60-second CountDownTimer per view: startTiming saves the label, disables the view and
 * starts the timer, and onFinish undoes both.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取验证码按钮: startTiming后60秒倒计时, 期间不可点击, 结束后恢复原文字
 */
public class TimingView extends TextView {
    private CharSequence mText;
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds up, so 59400 ms left shows "60s" and 500 ms left shows "1s".
            setText((millisUntilFinished + 999) / 1000 + "s");
        }

        @Override
        public void onFinish() {
            setText(mText);
            setEnabled(true);
        }
    };

    public TimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTiming() {
        // A tap while counting does nothing, so the saved label is never overwritten by a seconds
        // text.
        if (!isEnabled()) {
            return;
        }
        mText = getText();
        setEnabled(false);
        mTimer.start();
    }
}
