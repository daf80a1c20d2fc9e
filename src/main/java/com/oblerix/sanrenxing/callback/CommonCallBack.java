/*
 * Single-method listener that hands one int tag back to its receiver.
 */
package com.oblerix.sanrenxing.callback;

public interface CommonCallBack {
    void myXuanZeResult(int tag);
}
