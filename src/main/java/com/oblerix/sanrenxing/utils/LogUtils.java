/*
 * Thin wrappers over android.util.Log that print only while the static DEBUG flag is true. It
 * starts false, so nothing is logged until some code sets it.
 */
package com.oblerix.sanrenxing.utils;

import android.util.Log;

public class LogUtils {

    public final static String LOG_TAG = "BLZX";
    public static boolean DEBUG = false;

    public final static void analytics(String log)
    {
        if (DEBUG)
            Log.d(LOG_TAG, log);
    }

    public final static void error(String log)
    {
        // Appending an empty string turns a null message into the text "null".
        if (DEBUG)
            Log.e(LOG_TAG, log + "");
    }

    public final static void log(String log)
    {
        if (DEBUG)
            Log.i(LOG_TAG, log);
    }

    public final static void log(String tag, String log)
    {
        if (DEBUG)
            Log.i(tag, log);
    }

    public final static void logv(String log)
    {
        if (DEBUG)
            Log.v(LOG_TAG, log);
    }

    public static void logs(Object obj, String msg) {
        // obj must be non-null, because its class name prefixes the message under a fixed tag.
        if (DEBUG)
            Log.i("Zhang:", obj.getClass().getName() + "\t" + msg);
    }

    public final static void warn(String log)
    {
        if (DEBUG)
            Log.w(LOG_TAG, log);
    }
}
