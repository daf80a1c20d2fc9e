/*
 * Base of the request types. It holds what the builder collected, and build wraps it in a
 * RequestCall. Subclasses turn the fields into an okhttp Request in generateRequest, starting from
 * baseBuilder so that url, tag and headers are set the same way for every method.
 */
package com.oblerix.sanrenxing.http.request;

import java.util.Map;

import okhttp3.Request;

/**
 * 请求基类: holds what the builder collected and turns it into an okhttp Request.
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    /**
     * Handed back to every callback method, so one callback can tell apart the requests it serves.
     */
    protected int id;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params,
                            Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public int getId() {
        return id;
    }

    /**
     * Called by RequestCall.execute just before sending. Anything it throws reaches the callback's
     * onError with a null Call.
     */
    protected abstract Request generateRequest();

    /**
     * A builder with the url, tag and headers set.
     */
    protected Request.Builder baseBuilder(String requestUrl) {
        Request.Builder builder = new Request.Builder().url(requestUrl).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value of the same name. With a map as the source,
                // each name is set once.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }
}
