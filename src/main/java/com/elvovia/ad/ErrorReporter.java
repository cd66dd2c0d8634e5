/*
 * Writes each error text to the Android error log under one fixed tag.
 */
package com.elvovia.ad;

import android.util.Log;

public class ErrorReporter {
    public static final String TAG = "ElvoviaAd";

    public void report(String errorInfo) {
        Log.e(TAG, errorInfo);
    }
}
