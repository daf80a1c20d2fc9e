/*
 * Stand-in for the wallet SDK's device id helper, which is not served: one random id per
 * device (app install), made on first use and kept in SharedPreferences.
 */
package com.velnetor.dbo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUuidUtils {

    private static final String PREFS = "device_uuid";
    private static final String KEY_UUID = "uuid";
    private static DeviceUuidUtils instance;

    public static synchronized DeviceUuidUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUuidUtils();
        }
        return instance;
    }

    public synchronized String getDeviceUUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
