package com.oblerix.sanrenxing.utils;

import com.google.gson.Gson;
import com.oblerix.sanrenxing.http.callback.IGenericsSerializator;

/**
 * Turns a response body into its bean with Gson.
 */
public class JsonGenericsSerializator implements IGenericsSerializator {
    private Gson mGson = new Gson();

    @Override
    public <T> T transform(String response, Class<T> classOfT) {
        return mGson.fromJson(response, classOfT);
    }
}
