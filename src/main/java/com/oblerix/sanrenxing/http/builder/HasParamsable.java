package com.oblerix.sanrenxing.http.builder;

import java.util.Map;

/**
 * 添加请求参数接口
 */
public interface HasParamsable {
    /**
     * 为请求设置参数
     * 
     * @param params
     *            请求参数
     * @return OkHttpRequestBuilder
     */
    OkHttpRequestBuilder params(Map<String, String> params);

    /**
     * 添加请求参数
     * 
     * @param key
     *            请求参数名
     * @param val
     *            请求参数值
     * @return OkHttpRequestBuilder
     */
    OkHttpRequestBuilder addParams(String key, String val);
}
