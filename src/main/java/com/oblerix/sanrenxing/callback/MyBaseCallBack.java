/*
 * Listener receiving one string; the edit dialogs send a trimmed, non-empty name.
 */
package com.oblerix.sanrenxing.callback;

public interface MyBaseCallBack {
     void callBack(String name);
}
