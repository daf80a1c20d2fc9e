/*
 * Listener that receives one ScanBlueInfoBean per call from whoever scans.
 */
package com.oblerix.sanrenxing.callback;

import com.oblerix.sanrenxing.bean.ScanBlueInfoBean;

public interface ScanDeviceCallBack {
    void callBack(ScanBlueInfoBean device);

}
