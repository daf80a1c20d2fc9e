package com.oblerix.sanrenxing.http.builder;

import com.oblerix.sanrenxing.http.request.RequestCall;

import java.util.Map;

/**
 * 请求构建基类: url, tag, params, headers and id shared by every builder.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public abstract RequestCall build();
}
