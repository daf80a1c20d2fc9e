/*
 * Static helpers that check whether a string is an 11-digit number starting with 1, report whether
 * Bluetooth is on, hash the app's own first signing signature with MD5, and gunzip a byte array
 * into UTF-8 text. The methods share no state and can be called in any order.
 */
package com.oblerix.sanrenxing.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.xutils.common.util.MD5;

public class CommonMethod {

    /**
     * 验证电话号码
     */
    public static boolean checkMyPhone(String phone) {

        // Null and empty input fail here before the pattern runs. Otherwise the whole string must
        // match, so "12345678901" passes, while a leading "+" or a twelfth digit fails.
        if (!TextUtils.isEmpty(phone)) {
            Pattern p = Pattern
                    .compile("^1[0-9]{10}$");
            Matcher m = p.matcher(phone);
            return m.matches();
        } else {
            return false;
        }

    }

    public static boolean isBlueToothOpen(Context mContext) {
        // getDefaultAdapter gives null on hardware without Bluetooth, and that case counts as
        // closed. mContext is not used.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        return mBluetoothAdapter.isEnabled();
    }

    //获取签名串的MD5，失败时返回空串
    public static String getSignStr(Context mContext){


        String sign = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);

            // Only the first signature is hashed. MD5.md5 digests its character form from
            // toCharsString.
            Signature signature = packageInfo.signatures[0];

            sign = signature.toCharsString();
            LogUtils.log("sign : " + sign);
            sign = MD5.md5(sign);
            LogUtils.log("MD5 : " + sign);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sign;
    }

    public static String converByteToString(byte[] zippedData) {
        ByteArrayInputStream in = null;
        GZIPInputStream gzin = null;
        ByteArrayOutputStream out = null;
        try {
            byte[] buf = new byte[1024];
            in = new ByteArrayInputStream(zippedData);
            gzin = new GZIPInputStream(in);
            out = new ByteArrayOutputStream();
            // Each pass reads up to 1024 decompressed bytes and appends them, until read returns
            // -1 at the end of the stream.
            while (true) {
                int num;
                num = gzin.read(buf, 0, buf.length);
                if (num == -1) {
                    break;
                }
                out.write(buf, 0, num);
                out.flush();
            }

            byte[] byteData = out.toByteArray();

            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            if (gzin != null) {
                gzin.close();
            }

            return new String(byteData, "UTF-8");
        } catch (IOException e) {
            // A bad gzip header, truncated data or an unsupported charset name each surface as an
            // IOException, and the method then gives null instead of partial text.
            LogUtils.log("[CrabmanFileUtil.converZipToString] [{0}]", e.getMessage());
            try {
                if (gzin != null) {
                    gzin.close();
                }
            } catch (IOException closeError) {
            }
            return null;
        }
    }

}
