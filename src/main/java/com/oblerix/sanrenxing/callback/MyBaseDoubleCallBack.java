/*
 * Listener receiving two strings together in one call: a title and an edit.
 */
package com.oblerix.sanrenxing.callback;

public interface MyBaseDoubleCallBack {
     void callBack(String title,String edit);
}
