/*
 * Shows the text as a short toast; note the argument order, with the text before the context.
 */
package com.dalnoren.jasonnetlibs.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
