// Stand-in for the Kakao SDK's logger: writes to the Android log.
package com.kakao.api;

import android.util.Log;

public final class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void d(String message) {
        Log.d("Kakao", message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
