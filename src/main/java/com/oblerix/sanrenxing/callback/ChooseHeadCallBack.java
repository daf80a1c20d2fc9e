/*
 * Single-method listener; ChooseHeadDialog passes 0 for camera, 1 for album.
 */
package com.oblerix.sanrenxing.callback;

public interface ChooseHeadCallBack {
    void myXuanZeResult(int tag);
}
