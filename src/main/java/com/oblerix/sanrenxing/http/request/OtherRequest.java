package com.oblerix.sanrenxing.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 其他方法的请求 (GET, HEAD) with no body: the params go in the url's query. Its callers pass
 * null for the body and its content.
 */
public class OtherRequest extends OkHttpRequest {

    private String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url,
                        Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.method = method;
    }

    @Override
    protected Request generateRequest() {
        String requestUrl = url;
        if (params != null) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            requestUrl = urlBuilder.build().toString();
        }
        return baseBuilder(requestUrl).method(method, null).build();
    }
}
