/*
 * Keeps an adapter, an activity, a flag that starts true, a result bean and list, and a callback.
 * setCallBack, its only method, stores the callback.
 */
package com.oblerix.sanrenxing.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.oblerix.sanrenxing.bean.ScanBlueBean;
import com.oblerix.sanrenxing.bean.ScanBlueInfoBean;
import com.oblerix.sanrenxing.callback.ScanDeviceCallBack;

import java.util.ArrayList;

public class ScanMyDevice {
    private ScanDeviceCallBack mScanDeviceCallBack;

    private boolean mScanning = true;
    BluetoothAdapter mBluetoothAdapter;
    Activity mContext;


    ScanBlueInfoBean mScanBlueInfoBean = new ScanBlueInfoBean();
    ArrayList<ScanBlueBean> mListScanBlueBean = new ArrayList<>();



    public void setCallBack(ScanDeviceCallBack myBaseCallBack) {
        mScanDeviceCallBack = myBaseCallBack;
    }

}
