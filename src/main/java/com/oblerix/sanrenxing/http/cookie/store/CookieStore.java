package com.oblerix.sanrenxing.http.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * okHttp的CookieStore 定义
 */
public interface CookieStore {

    /**
     * 存入cookies
     * 
     * @param url
     *            请求的Url
     * @param cookie
     *            从该Url返回的cookies
     */
    void add(HttpUrl url, List<Cookie> cookie);

    /**
     * 获取该返回Url的cookies
     * 
     * @param url
     *            返回Url
     * @return 该Url对应的cookies
     */
    List<Cookie> get(HttpUrl url);

    /**
     * 获取所有的cookies
     * 
     * @return 所有的cookies
     */
    List<Cookie> getCookies();

    /**
     * 移除指定url的某个cookie
     * 
     * @param url
     *            请求的url
     * @param cookie
     *            cookie
     * @return boolean
     */
    boolean remove(HttpUrl url, Cookie cookie);

    /**
     * 移除所有的cookie
     * 
     * @return boolean
     */
    boolean removeAll();

}
