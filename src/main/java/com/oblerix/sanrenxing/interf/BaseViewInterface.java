/*
 * Declares the two setup hooks that screens implement: building views and loading their data.
 */
package com.oblerix.sanrenxing.interf;

/**
 * 基础类的方法
 */
public interface BaseViewInterface {

    public void initView();

    public void initData();
}
