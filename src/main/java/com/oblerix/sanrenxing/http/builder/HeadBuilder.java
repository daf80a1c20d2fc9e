/*
 * Turns the GET builder's url, tag, params, headers and id into a HEAD request through
 * OtherRequest, with both leading body arguments null.
 */
package com.oblerix.sanrenxing.http.builder;

import com.oblerix.sanrenxing.http.request.OtherRequest;
import com.oblerix.sanrenxing.http.request.RequestCall;

/**
 * HEAD请求接口
 */
public class HeadBuilder extends GetBuilder {
    /**
     * 构建HEAD请求
     */
    @Override
    public RequestCall build() {

        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
