package com.oblerix.sanrenxing.http.callback;

/**
 * callback返回参数序列化接口
 */
public interface IGenericsSerializator {
    /**
     * 转换T泛型
     * 
     * @param response
     *            请求返回的数据
     * @param classOfT
     *            Class
     * @return T泛型
     */
    <T> T transform(String response, Class<T> classOfT);
}
