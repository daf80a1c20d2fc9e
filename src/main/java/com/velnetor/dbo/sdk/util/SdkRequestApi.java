/*
 * Requests a web token for a user by posting four form fields to a fixed endpoint, then maps the
 * JSON reply onto a TokenResp.
 */
package com.velnetor.dbo.sdk.util;

import com.velnetor.dbo.sdk.resp.TokenResp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkRequestApi {

    public static final String BASE_URL = "https://api-test.wallet-demo.example/";

    public static TokenResp getToken(String partnerId, String custuid, String userNick, String userIconUri) {
        // A HashMap gives no fixed field order in the posted body.
        Map<String, Object> requestParamsMap = new HashMap<String, Object>();
        requestParamsMap.put("partnerId", partnerId);
        requestParamsMap.put("custUid", custuid);
        requestParamsMap.put("nickName", userNick);
        requestParamsMap.put("avatar", userIconUri);
        String requestUrl = BASE_URL + "demo/v1/rongyun/redEnvelope/getWebToken.shtml";
        String respJson = SdkHttpUtil.post(requestUrl, requestParamsMap);
        // A TokenResp is always returned, never null. When the request fails, its fields stay
        // null.
        TokenResp resp = new TokenResp();
        if (respJson != null) {
            try {
                JSONObject object = new JSONObject(respJson);
                // getString throws when any key is absent, and the fields are assigned only after
                // all three reads. One missing key therefore leaves all three fields null, and the
                // exception is swallowed.
                String webToken = object.getString("webToken");
                String respmsg = object.getString("respmsg");
                String respstat = object.getString("respstat");
                resp.webToken = webToken;
                resp.respmsg = respmsg;
                resp.respstat = respstat;
            } catch (JSONException e) {
            }
        }
        return resp;
    }
}
