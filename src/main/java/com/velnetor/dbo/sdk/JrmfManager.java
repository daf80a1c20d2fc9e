/*
 * Static entry points that open JrmfBrowserActivity with the extras its onCreate reads.
 * openRedEnvelope passes "url" with type 0 for a single page; openUserWallet passes "webToken" and
 * "walletUrl" with type 1 for the wallet.
 */
package com.velnetor.dbo.sdk;

import android.content.Context;
import android.content.Intent;

import com.velnetor.dbo.sdk.util.DeviceUuidUtils;

public class JrmfManager {

    /**
     * 获取设备Uuid
     */
    public static String  getDeviceUUID(Context context){
        return DeviceUuidUtils.getInstance().getDeviceUUid(context);
    }

    /**
     * 打开单品红包
     */
    public static void openRedEnvelope(Context context, String url) {
        Intent intent = new Intent(context, JrmfBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", 0);
        // NEW_TASK lets a non-Activity context, such as an application context, start the
        // activity. CLEAR_TOP removes activities above an existing instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 打开用户钱包
     */
    public static void openUserWallet(Context context, String webToken, String url) {
        Intent intent = new Intent(context, JrmfBrowserActivity.class);
        intent.putExtra("webToken", webToken);
        intent.putExtra("walletUrl", url);
        intent.putExtra("type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
