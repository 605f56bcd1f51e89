/*
 * Builds a dialog in code, without a layout file: a title-less window with a progress bar beside a
 * message. show() builds, displays and returns the dialog, and the caller must dismiss it.
 */
package com.dalnoren.jasonnetlibs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyProgressDialog extends Dialog {
    public MyProgressDialog(Context context) {
        super(context);
        // Window features must be requested before any content is set, and show() only sets the
        // content after this constructor has run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static MyProgressDialog show(Context context, String message, boolean indeterminate, boolean cancelable) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These padding values are raw pixels, not dp, so they look smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(indeterminate);
        layout.addView(bar);
        TextView text = new TextView(context);
        text.setPadding(30, 0, 0, 0);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
