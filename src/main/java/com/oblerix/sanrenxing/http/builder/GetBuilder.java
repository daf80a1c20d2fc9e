package com.oblerix.sanrenxing.http.builder;

import com.oblerix.sanrenxing.http.request.OtherRequest;
import com.oblerix.sanrenxing.http.request.RequestCall;

/**
 * GET请求构建: the params go into the url's query.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }
}
