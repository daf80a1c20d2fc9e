package com.oblerix.sanrenxing.http.cookie.store;

/**
 * HasCookieStore接口用来定义cookie如何储存
 */
public interface HasCookieStore {
    /**
     * 获取CookieStore
     * 
     * @return CookieStore的实现类
     */
    CookieStore getCookieStore();
}
