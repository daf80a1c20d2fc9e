package com.oblerix.sanrenxing.http;

import android.os.Handler;
import android.os.Looper;

import com.oblerix.sanrenxing.http.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point of the http layer: one shared OkHttpClient for every request, and results handed to
 * the callbacks on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpClient mOkHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * 表单POST请求
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Runs the task on the main thread's looper.
     */
    public static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
