/*
 * Hands the device model and OS release string to page JavaScript; the annotation makes each
 * getter callable from there, and the context is not kept.
 */
package com.drarevio.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

public class SystemInfo {
    public SystemInfo(Context context) {
    }

    @JavascriptInterface
    public String getModel() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
