package com.jalvanor.easyphotoeditor.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Debug output of the app under one log tag.
 */
public class Logger {
    private static final String TAG = "EasyPhotoEditor";

    /**
     * Writes the arguments joined by spaces, so values can follow their labels without string
     * concatenation. A null argument is written as "null".
     */
    public static void log(Object... args) {
        Log.d(TAG, TextUtils.join(" ", args));
    }
}
