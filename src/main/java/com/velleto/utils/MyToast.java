/*
 * Thin wrappers over Toast.makeText that return the toast without showing it, so callers must call
 * show(); showNetworkError builds and shows the short network_error toast at once.
 */
package com.velleto.utils;

import android.content.Context;
import android.widget.Toast;

import com.velleto.R;

public class MyToast {
    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void showNetworkError(Context context) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
