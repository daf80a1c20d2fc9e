package com.oblerix.sanrenxing.utils;

import android.text.TextUtils;

public class FileUtil {

    /**
     * The file name's extension without the dot, e.g. "jpg" for "/a/b.jpg"; "" when it has none.
     */
    public static String getFileFormat(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1);
    }
}
