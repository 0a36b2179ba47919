/*
 * Shows a short toast from a string resource, using the static Application as Context.
 */
package com.galravio.bysk.utils;

import android.widget.Toast;

import com.galravio.bysk.app.BoCloudVideoApp;

public class ToastUtil {

    public static void showShort(int resId) {
        Toast.makeText(BoCloudVideoApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
