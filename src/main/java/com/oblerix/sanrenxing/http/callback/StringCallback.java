/*
 * Hands the whole response body to onResponse as one String, read on the network thread.
 */
package com.oblerix.sanrenxing.http.callback;

import okhttp3.Response;

/**
 * 返回String的回调
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
