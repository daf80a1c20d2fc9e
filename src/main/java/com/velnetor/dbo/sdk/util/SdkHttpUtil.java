/*
 * Sends a form-encoded POST with HttpURLConnection and returns the response body as one string. It
 * returns null when the URL is malformed, any I/O step throws, or the status is not 200. The body
 * is built from the whole map before connecting, and the reply is read only after the status check
 * passes.
 */
package com.velnetor.dbo.sdk.util;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class SdkHttpUtil {

    public static String post(String url, Map<String, Object> requestParamsMap) {

        // Pairs are written in map iteration order with each value URL-encoded, e.g. {a=1, b=x y}
        // gives "a=1&b=x%20y".
        StringBuffer params = new StringBuffer();
        // The map must not be null. Keys are appended as given, without encoding.
        Iterator iter = requestParamsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry element = (Map.Entry) iter.next();
            params.append(element.getKey());
            params.append("=");
            params.append(Uri.encode(String.valueOf(element.getValue())));
            params.append("&");
        }

        // Drops the trailing "&". An empty map leaves an empty body.
        if (params.length() > 0) {
            params.deleteCharAt(params.length() - 1);
        }

        HttpURLConnection conn = null;
        PrintWriter out = null;
        BufferedReader in = null;
        StringBuffer result = new StringBuffer();
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            conn = (HttpURLConnection) realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            // 设置请求方法
            conn.setRequestMethod("POST");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.write(params.toString());
            // flush输出流的缓冲
            out.flush();
            // Reading the status completes the request. Any code other than 200, including other
            // 2xx codes, yields null, and the finally block still runs.
            int statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            // readLine strips line endings, so a body of "a\nb" comes back as "ab".
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnects before the streams are closed, on every exit path including the early
            // returns.
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }

}
