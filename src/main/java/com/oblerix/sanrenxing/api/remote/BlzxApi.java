/*
 * Wraps the lock service's remote API. Each static method builds one JSON request and posts it to
 * API_URL as the single form field requestjson. getBaseJson supplies the app and device fields,
 * and getJson adds the logged-in user's id, phone and token on top. Methods taking a Callback hand
 * the raw outcome to the caller. Methods taking a HandlerSafe parse the reply themselves and
 * report through the Message codes declared here, with any payload in obj. Most of these handler
 * replies pass through checkLoginIsInvalid before their own err_code test, and the key list,
 * rename and open-record methods also write to the local store MyDBManager.keysDBDao.
 */
package com.oblerix.sanrenxing.api.remote;

import android.os.Build;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.bean.BannerInfoBean;
import com.oblerix.sanrenxing.bean.CheckProlongKeyBean;
import com.oblerix.sanrenxing.bean.CommonInfoBean;
import com.oblerix.sanrenxing.bean.KeyListInfoBean;
import com.oblerix.sanrenxing.bean.KeySareResult;
import com.oblerix.sanrenxing.bean.KeySareResultBean;
import com.oblerix.sanrenxing.bean.MiaoDouLockKey;
import com.oblerix.sanrenxing.bean.MsgLockTip;
import com.oblerix.sanrenxing.bean.MsgLockTipBean;
import com.oblerix.sanrenxing.bean.MyUser;
import com.oblerix.sanrenxing.bean.OpenDoorRecord;
import com.oblerix.sanrenxing.bean.StatusBean;
import com.oblerix.sanrenxing.bean.UpdateUserInfoRequsetBean;
import com.oblerix.sanrenxing.db.MyDBManager;
import com.oblerix.sanrenxing.handler.HandlerSafe;
import com.oblerix.sanrenxing.http.OkHttpUtils;
import com.oblerix.sanrenxing.http.callback.Callback;
import com.oblerix.sanrenxing.http.callback.GenericsCallback;
import com.oblerix.sanrenxing.http.callback.StringCallback;
import com.oblerix.sanrenxing.utils.JsonGenericsSerializator;
import com.oblerix.sanrenxing.utils.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * All members are static, so there is no per-instance state. The Message codes below are the what
 * values sent to a HandlerSafe, and the non-final URL fields are the only shared configuration.
 */
public class BlzxApi {

    /**
     * 成功获取BANNER
     */
    public static final int GET_BANNER_SUCCESSFUL = 100;
    /**
     * 获取BANNER失败
     */
    public static final int GET_BANNER_FAIL = 101;
    /**
     * 下载钥匙列表成功
     */
    public static final int DOWN_KEY_SUCCESSFUL = 102;
    /**
     * 下载钥匙列表失败
     */
    public static final int DOWN_KWY_FAIL = 104;

    /**
     * 下载钥匙列表数据不存在
     */
    public static final int DOWN_KEY_NO_DATA = 1023;

    /**
     * 下载钥匙列表出错
     */
    public static final int DOWN_KWY_ERROR = 105;
    /**
     * 分享钥匙给好友成功
     */
    public static final int SHARE_TO_WECHAT_SUCCESSFUL = 153;
    /**
     * 分享钥匙给好友失败
     */
    public static final int SHARE_TO_WECHAT_FAIL = 154;
    /**
     * 钥匙延期成功
     */
    public static final int PROLONG_KEY_SUCCESSFUL = 159;
    /**
     * 钥匙延期失败
     */
    public static final int PROLONG_KEY_FAIL = 158;
    /**
     * 修改钥匙名称成功
     */
    public static final int RENAME_KEY_SUCCESSFUL = 167;
    /**
     * 修改钥匙名称失败
     */
    public static final int RENAME_KEY_FAIL = 168;

    /**
     * 开锁须知获取成功,需要弹出
     */
    public static final int MSG_LOCK_TIP_DATA = 162;

    /**
     * 获取开锁须知失败
     */
    public static final int MSG_LOCK_TIP_FAIL = 160;

    /**
     * 获取开锁须知成功,不需要弹出
     */
    public static final int MSG_LOCK_TIP_NO_DATA = 161;

    /**
     * 登录过期,需要重新登录
     */
    public static final int LOGIN_AGAIN = 700;

    /**
     * 检查app更新失败
     */
    public static final int CHECK_UPDATE_FAIL = 172;

    /**
     * 检查app更新成功
     */
    public static final int CHECK_UPDATE_SUCCESSFUL = 173;

    /**
     * 检查web用户状态失败
     */
    public static final int CHECK_WEB_AUTH_FAIL = 174;

    /**
     * 检查web用户状态成功
     */
    public static final int CHECK_WEB_AUTH_SUCCESSFUL = 175;

    /**
     * 检查web用户没有登录
     */
    public static final int CHECK_WEB_AUTH_NOLOGIN = 176;

    /**
     * Every request in this class posts to this one endpoint. The server operation is chosen by
     * the apiId field inside the JSON body, not by the path.
     */
    private static String API_URL = "https://api.lockservice.example/service/ldo";

    /**
     * The static block below rewrites this value and API_URL together, so after it runs API_URL is
     * this value followed by /service/ldo.
     */
    public static String API_BASE_URL = "https://api.lockservice.example";

    public static String url_lock_manager = "/lockFactory/manager.do";

    // The system property blzx.api.base (e.g. http://127.0.0.1:8080) points both addresses at
    // another service; without it they stay as written.
    static {
        String base = System.getProperty("blzx.api.base");
        // getProperty returns null when the property is unset, and this check also treats an empty
        // value as unset.
        if (base != null && base.length() > 0) {
            API_BASE_URL = base;
            // The suffix is appended directly, so a base that ends in a slash produces a double
            // slash before service.
            API_URL = base + "/service/ldo";
        }
    }

    /**
     * Builds a new JSONObject holding the fields that every request starts from. apiId selects the
     * server operation, and appid and app_version come from string resources. device_model joins
     * Build.BRAND and Build.MODEL with one space, os_type is fixed at "0", and app_code is the
     * package name. A new object is returned on each call, so callers can add fields without
     * affecting other requests. It is used directly by the calls that send no user fields: login,
     * sendSms, register, resetPassword, both getBanner overloads and updateAdClick.
     */
    public static JSONObject getBaseJson(String baseApi) {
        JSONObject json = new JSONObject();
        try {
            // 公共参数
            json.put("apiId", baseApi)
                    .put("appid", AppContext.getInstance().getString(R.string.appid))
                    .put("app_version", AppContext.getInstance().getString(R.string.app_verson))
                    .put("device_model", Build.BRAND + " " + Build.MODEL)
                    .put("os_type", "0")
                    .put("app_code", AppContext.getInstance().getPackageName());// 包名
        } catch (JSONException e) {
            // A put failure is only printed. The object is still returned, holding whatever fields
            // were set before the failure.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Starts from getBaseJson and adds userid, tel and token from AppContext's logged-in user. Any
     * exception here, including the NullPointerException raised when getLoginMyUser returns null,
     * discards the partly filled object and returns a new base object. The request then still goes
     * out, only without the user fields. The result is never null: either an object is returned or
     * the exception from the second getBaseJson propagates.
     */
    public static JSONObject getJson(String baseApi) {
        JSONObject json = null;
        try {
            json = getBaseJson(baseApi);
            MyUser myUser = AppContext.getInstance().getLoginMyUser();
            json.put("userid", myUser.getUserid())
                    .put("tel", myUser.getTel())
                    .put("token", myUser.getToken());
        } catch (Exception e) {
            e.printStackTrace();
            json = getBaseJson(baseApi);
        }
        return json;
    }

    /**
     * 登录
     *
     * @param mStrTel      电话号码
     * @param mStrPassword 登录密码
     * @param mCallback    回调函数
     */
    public static void login(String mStrTel, String mStrPassword, String mStrPushToken, Callback mCallback) {
        // Only the base fields plus tel, passwd and push_token are sent, with no userid or token.
        // The Callback receives the raw reply, so parsing and error handling belong to the caller.
        String apiId = "User_Login_Request";
        JSONObject json = getBaseJson(apiId);
        try {
            json.put("tel", mStrTel)
                    .put("passwd", mStrPassword)
                    .put("push_token", mStrPushToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chain post, url, addParams, build, execute appears at the end of every request in
        // this class. execute passes the request and callback to OkHttpUtils, and nothing after it
        // in this method depends on the reply.
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(mCallback);
    }

    /**
     * 获取短信验证码
     *
     * @param mStrPhone   电话号码
     * @param mStrType    短信类型
     * @param mStrNowTime 请求时间
     * @param mStrSmsSign 短信签名
     * @param mCallback   回调函数
     */
    public static void sendSms(String mStrPhone, String mStrType,
                               String mStrNowTime, String mStrSmsSign, Callback mCallback) {
        // All four values are passed through exactly as given, without formatting or checks. The
        // caller must therefore supply type, now_time and sms_sign in the form the server accepts.
        String apiId = "Sms_Send_Request";
        JSONObject json = getBaseJson(apiId);
        try {
            json.put("tel", mStrPhone);
            json.put("type", mStrType);
            json.put("now_time", mStrNowTime);
            json.put("sms_sign", mStrSmsSign);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(mCallback);
    }

    /**
     * 注册
     *
     * @param mStrPhone   电话号码
     * @param mStrPassword
     * @param mStrCaptcha
     * @param mCallback
     */
    public static void register(String mStrPhone, String mStrPassword,
                                String mStrCaptcha, Callback mCallback) {
        // The captcha travels under auth_code. resetPassword sends the same three fields and
        // differs only in its apiId.
        String apiId = "User_Register_Request";
        JSONObject json = getBaseJson(apiId);
        try {
            json.put("tel", mStrPhone);
            json.put("passwd", mStrPassword);
            json.put("auth_code", mStrCaptcha);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(mCallback);
    }


    /**
     * 重置密码
     *
     * @param mStrPhone    电话号码
     * @param mStrPassword 新密码
     * @param mStrCaptcha  短信验证码
     * @param mCallback
     */
    public static void resetPassword(String mStrPhone, String mStrPassword,
                                     String mStrCaptcha, Callback mCallback) {
        // Sends the same field set as register. Only the apiId makes the server update a password
        // instead of creating a user.
        String apiId = "User_Password_Update_Request";
        JSONObject json = getBaseJson(apiId);
        try {
            json.put("tel", mStrPhone);
            json.put("passwd", mStrPassword);
            json.put("auth_code", mStrCaptcha);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(mCallback);
    }

    /**
     * 获取用户信息
     *
     * @param mCallback
     */
    public static void getMyInformation(String userId, Callback mCallback) {
        String apiId = "User_Info_Get_Request";
        JSONObject json = getJson(apiId);
        try {
            // The caller's own userid, tel and token come from getJson. targetUserid names the
            // user whose information is requested, and the method accepts any value for it.
            json.put("targetUserid", userId);
            LogUtils.log("getMyInformation request=" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(mCallback);
    }

    /**
     * 修改用户中心信息
     *
     * @param mUpdateUserInfoRequsetBean 请求参数
     */
    public static void updateUserInfo(UpdateUserInfoRequsetBean mUpdateUserInfoRequsetBean, Callback mCallback) {
        // Copies seven bean fields into the request exactly as their getters return them. With
        // org.json, putting a null object removes the key, so a getter that returns null leaves
        // that field out of the request.
        String apiId = "Enjoy_User_Info_Update_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("communityid", mUpdateUserInfoRequsetBean.getCommunityid());
            json.put("nickname", mUpdateUserInfoRequsetBean.getNickname());
            json.put("birthday", mUpdateUserInfoRequsetBean.getBirthday());
            json.put("sex", mUpdateUserInfoRequsetBean.getSex());
            json.put("is_change_head", mUpdateUserInfoRequsetBean.getIs_change_head());
            json.put("head_img", mUpdateUserInfoRequsetBean.getHead_img());
            json.put("intro", mUpdateUserInfoRequsetBean.getIntro());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(mCallback);
    }

    /**
     * 修改用户中心信息,同时上传头像文件
     *
     * @param mUpdateUserInfoRequsetBean 请求参数
     */
    public static void updateUserInfoWithFile(UpdateUserInfoRequsetBean mUpdateUserInfoRequsetBean, Callback mCallback) {
        // Builds exactly the same JSON as updateUserInfo. It then adds a file part named head_img,
        // built from the bean's getHeadPath and getHead_img values, next to requestjson. Any
        // change to the field list has to be made in both methods for the two requests to stay
        // alike.
        String apiId = "Enjoy_User_Info_Update_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("communityid", mUpdateUserInfoRequsetBean.getCommunityid());
            json.put("nickname", mUpdateUserInfoRequsetBean.getNickname());
            json.put("birthday", mUpdateUserInfoRequsetBean.getBirthday());
            json.put("sex", mUpdateUserInfoRequsetBean.getSex());
            json.put("is_change_head", mUpdateUserInfoRequsetBean.getIs_change_head());
            json.put("head_img", mUpdateUserInfoRequsetBean.getHead_img());
            json.put("intro", mUpdateUserInfoRequsetBean.getIntro());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .addFile("head_img", mUpdateUserInfoRequsetBean.getHeadPath(),
                        mUpdateUserInfoRequsetBean.getHead_img())
                .build()
                .execute(mCallback);
    }

    /**
     * 获取BANNER
     *
     * @param communityid
     * @param position    轮播位置
     * @param mCallback
     */
    public static void getBanner(String communityid, String position, Callback mCallback) {
        // This is the Callback version of the banner request. It sends only communityid and
        // position on top of the base object, with no user fields.
        String apiId = "Sys_Get_Banners_Request";
        JSONObject json = getBaseJson(apiId);
        try {
            json.put("communityid", communityid);
            json.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(mCallback);
    }


    /**
     * @param communityid 社区ID
     * @param position    BANNER位置
     * @param mHandlerSafe
     */
    public static void getBanner(String communityid,
                                 String position, final HandlerSafe mHandlerSafe) {
        // This handler version deserializes the reply into BannerInfoBean through
        // GenericsCallback. Every outcome reduces to GET_BANNER_SUCCESSFUL or GET_BANNER_FAIL.
        // checkLoginIsInvalid is not called here, so a login-expired reply also arrives as
        // GET_BANNER_FAIL.
        String apiId = "Sys_Get_Banners_Request";
        JSONObject json = getBaseJson(apiId);
        try {
            json.put("communityid", communityid);
            json.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(new GenericsCallback<BannerInfoBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.log("getBanner onError:" + e.getMessage());
                        // On a transport or network error, GET_BANNER_FAIL is sent with no
                        // payload.
                        mHandlerSafe.sendEmptyMessage(GET_BANNER_FAIL);
                    }

                    @Override
                    public void onResponse(BannerInfoBean response, int id) {
                        StatusBean mStatusBean = response.mStatusBean;
                        LogUtils.log("getBanner mStatusBean.err_code:" + mStatusBean.err_code);
                        LogUtils.log("getBanner mStatusBean.err_msg:" + mStatusBean.err_msg);
                        // err_code is compared as a string, so only exactly "0" counts as success.
                        if ("0".equals(mStatusBean.err_code)) {
                            // Empty data is detected by its string form. Data that prints as "[]"
                            // is treated as a failure rather than an empty success, so an empty
                            // banner list ends in GET_BANNER_FAIL.
                            if (!response.getData().toString().equalsIgnoreCase("[]")) {
                                Message msg = Message.obtain();
                                msg.what = GET_BANNER_SUCCESSFUL;
                                // The payload is whatever getData returns. Receivers cast msg.obj
                                // back to that type.
                                msg.obj = response.getData();
                                mHandlerSafe.sendMessage(msg);
                            } else {
                                mHandlerSafe.sendEmptyMessage(GET_BANNER_FAIL);
                            }
                        } else {
                            mHandlerSafe.sendEmptyMessage(GET_BANNER_FAIL);
                        }
                    }
                });


    }

    /**
     * 更新广告点击量
     *
     * @param communityid
     * @param resource_id
     * @param strategy_id
     */
    public static void updateAdClick(String communityid,
                                     String resource_id, String strategy_id) {
        // No handler or callback is taken. The reply and any error are only logged, so a failed
        // click report is neither retried nor passed back to the caller.
        String apiId = "Sys_Banner_Click_Request";
        JSONObject json = getBaseJson(apiId);
        try {
            json.put("communityid", communityid);
            json.put("resource_id", resource_id);
            json.put("strategy_id", strategy_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.log("updateAdClick onError");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.log("updateAdClick response :" + response);
                            }
                        });


    }

    /**
     * 检查web用户是否登录
     *
     * @param webkey
     * @param mHandlerSafe
     */
    public static void checkWebAuth(String webkey, HandlerSafe mHandlerSafe) {
        // Sends web_key along with the user fields from getJson. The result has two outcomes.
        // err_code "0" gives CHECK_WEB_AUTH_SUCCESSFUL. Any other code gives CHECK_WEB_AUTH_FAIL,
        // including a login-expired code, because checkLoginIsInvalid is not consulted. A network
        // error also gives CHECK_WEB_AUTH_FAIL, and none of these messages carries a payload.
        String apiId = "Sys_Check_Web_Auth_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("web_key", webkey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(
                        new GenericsCallback<CommonInfoBean>(new JsonGenericsSerializator()) {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.log("checkWebAuth onError:" + e.getMessage());
                                mHandlerSafe.sendEmptyMessage(CHECK_WEB_AUTH_FAIL);
                            }

                            @Override
                            public void onResponse(CommonInfoBean response, int id) {
                                StatusBean mStatusBean = response.mStatusBean;
                                LogUtils.log("mStatusBean.err_code:" + mStatusBean.err_code);
                                LogUtils.log("mStatusBean.err_msg:" + mStatusBean.err_msg);
                                if (!"0".equals(mStatusBean.err_code)) {
                                    mHandlerSafe.sendEmptyMessage(CHECK_WEB_AUTH_FAIL);
                                } else {
                                    mHandlerSafe.sendEmptyMessage(CHECK_WEB_AUTH_SUCCESSFUL);
                                }
                            }
                        });
    }

    /**
     * @param communityid 小区id
     * @param key_id      钥匙id
     * @param mCallback
     */
    public static void getKeyList(String communityid,
                                  String key_id, Callback mCallback) {
        // This is the Callback version of the key download. The caller parses the reply, and the
        // local key table is left untouched.
        String apiId = "Key_Down_V2_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("communityid", communityid);
            // The key id goes under the field name id. The rename, share and prolong requests use
            // key_id instead.
            json.put("id", key_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(mCallback);

    }

    /**
     * @param communityid  小区id
     * @param key_id       钥匙id
     * @param mHandlerSafe
     */
    public static void getKeyList(String communityid,
                                  String key_id, final HandlerSafe mHandlerSafe) {
        // Downloads the user's keys and mirrors them into the local database. An expired login
        // gives LOGIN_AGAIN. Data present gives DOWN_KEY_SUCCESSFUL with the key list, and an
        // empty list gives DOWN_KEY_NO_DATA after local keys are cleared. Any other error code
        // gives DOWN_KWY_FAIL with the server message. A network failure, or any exception while
        // parsing or writing, gives DOWN_KWY_ERROR.
        String apiId = "Key_Down_V2_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("communityid", communityid);
            json.put("id", key_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(API_URL)
                .addParams("requestjson", json.toString())
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.log("onError");
                                mHandlerSafe.sendEmptyMessage(DOWN_KWY_ERROR);
                            }


                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.log("getKeyList response :" + response);
                                KeyListInfoBean mKeyListInfoBean = new KeyListInfoBean();
                                Gson gson = new Gson();
                                try {
                                    // The reply is parsed twice. It is first read as raw JSON to
                                    // get the status, then parsed with Gson into KeyListInfoBean
                                    // only when err_code is "0". A reply without a status object
                                    // throws here and ends in DOWN_KWY_ERROR.
                                    JSONObject mJSONObject = new JSONObject(response);
                                    JSONObject status = mJSONObject
                                            .getJSONObject("status");
                                    String mStrCode = status.getString("err_code");
                                    // This check runs before the success test. An expired login
                                    // therefore sends only LOGIN_AGAIN and leaves the local keys
                                    // as they were.
                                    if (checkLoginIsInvalid(status, mHandlerSafe)) {
                                        return;
                                    }
                                    if ("0".equals(mStrCode)) {
                                        mKeyListInfoBean = gson.fromJson(response, KeyListInfoBean.class);
                                        // An empty list is recognized by its string form "[]". A
                                        // null data list throws here and ends in DOWN_KWY_ERROR.
                                        if (!mKeyListInfoBean.getData().toString().equalsIgnoreCase("[]")) {
                                            ArrayList<MiaoDouLockKey> keys = new ArrayList<>();
                                            for (int i = 0; i < mKeyListInfoBean.getData().size(); i++) {
                                                MiaoDouLockKey mMiaoDouLockKey = mKeyListInfoBean.getData().get(i);
                                                // Each downloaded key is stamped with the current
                                                // phone number from AppContext through setUserPhone
                                                // before it is saved.
                                                mMiaoDouLockKey.setUserPhone(AppContext.getInstance().getTel());
                                                keys.add(mMiaoDouLockKey);
                                            }
                                            DbManager keysDBDao = MyDBManager.keysDBDao;
                                            // Every stored MiaoDouLockKey row is deleted before
                                            // the new list is saved, so the table is replaced
                                            // rather than merged, and a key removed on the server
                                            // also disappears locally. Because the delete comes
                                            // first, an exception from save leaves the table empty
                                            // and the handler gets DOWN_KWY_ERROR.
                                            keysDBDao.delete(MiaoDouLockKey.class);
                                            if (keys != null) {
                                                keysDBDao.save(keys);
                                            }
                                            Message msg = Message.obtain();
                                            msg.what = DOWN_KEY_SUCCESSFUL;
                                            // The payload is the bean's data list. The phone
                                            // numbers set above show there as well, because the
                                            // same key objects were added to keys.
                                            msg.obj = mKeyListInfoBean.getData();
                                            mHandlerSafe.sendMessage(msg);
                                        } else {
                                            // For an empty list, both the stored keys and the
                                            // stored CheckProlongKeyBean rows are cleared, so no
                                            // earlier key or prolong state remains.
                                            DbManager keysDBDao = MyDBManager.keysDBDao;
                                            keysDBDao.delete(MiaoDouLockKey.class);
                                            keysDBDao.delete(CheckProlongKeyBean.class);
                                            mHandlerSafe.sendEmptyMessage(DOWN_KEY_NO_DATA);
                                        }
                                    } else {
                                        LogUtils.log("DOWN_KWY_FAIL");
                                        Message msg = Message.obtain();
                                        msg.what = DOWN_KWY_FAIL;
                                        // The server's err_msg string is forwarded as msg.obj.
                                        msg.obj = status.getString("err_msg");
                                        mHandlerSafe.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    // Any exception from parsing, a missing field or a database
                                    // call ends here after its stack trace is logged.
                                    LogUtils.log("DOWN_KWY_ERROR=" + Log.getStackTraceString(e));
                                    LogUtils.log("DOWN_KWY_ERROR");
                                    mHandlerSafe.sendEmptyMessage(DOWN_KWY_ERROR);
                                }
                            }
                        });
    }

    /**
     * 修改钥匙名称
     *
     * @param key         MiaoDouLockKey
     * @param newName     新的钥匙名称
     * @param mHandlerSafe
     */
    public static void modifyKeyName(final MiaoDouLockKey key, final String newName,
                                     final HandlerSafe mHandlerSafe) {
        // Renames a key on the server and, after success, in the local table. Only key.KeyID and
        // the new name are sent.
        String apiId = "Key_Name_Update_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("key_id", key.KeyID);
            json.put("new_name", newName);
            OkHttpUtils
                    .post()
                    .url(API_URL)
                    .addParams("requestjson", json.toString())
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On a network failure, RENAME_KEY_FAIL is sent with the
                                    // NetWorkException string resource as obj.
                                    LogUtils.log("onError");
                                    Message msg = Message.obtain();
                                    msg.what = RENAME_KEY_FAIL;
                                    msg.obj = AppContext.getInstance().getString(R.string.NetWorkException);
                                    mHandlerSafe.sendMessage(msg);
                                }


                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.log("modifyKeyName response :" + response);
                                    try {
                                        JSONObject mJSONObject = new JSONObject(response);
                                        JSONObject status = mJSONObject
                                                .getJSONObject("status");
                                        String mStrCode = status.getString("err_code");
                                        if (checkLoginIsInvalid(status, mHandlerSafe)) {
                                            return;
                                        }
                                        if ("0".equals(mStrCode)) {
                                            // The passed-in key object is changed in place before
                                            // saving. The caller's instance therefore carries the
                                            // new name even if the database write below fails.
                                            key.key_name = newName;
                                            try {
                                                // A database failure is only printed. The handler
                                                // still receives RENAME_KEY_SUCCESSFUL, since the
                                                // server already accepted the change.
                                                MyDBManager.keysDBDao.saveOrUpdate(key);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }

                                            Message msg = Message.obtain();
                                            msg.what = RENAME_KEY_SUCCESSFUL;
                                            // The updated key travels as obj, so the receiver gets
                                            // the renamed object directly.
                                            msg.obj = key;
                                            mHandlerSafe.sendMessage(msg);
                                        } else {
                                            LogUtils.log("RENAME_KEY_FAIL");
                                            Message msg = Message.obtain();
                                            msg.what = RENAME_KEY_FAIL;
                                            msg.obj = status.getString("err_msg");
                                            mHandlerSafe.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        LogUtils.log("RENAME_KEY_FAIL=" + Log.getStackTraceString(e));
                                        LogUtils.log("RENAME_KEY_FAIL");
                                        Message msg = Message.obtain();
                                        msg.what = RENAME_KEY_FAIL;
                                        // Parse errors use the rename_key_fail resource as obj.
                                        // Every RENAME_KEY_FAIL message in this method carries a
                                        // String: the network string, the server's err_msg, or
                                        // this resource.
                                        msg.obj = AppContext.getInstance().getString(R.string.rename_key_fail);
                                        mHandlerSafe.sendMessage(msg);
                                    }
                                }
                            });
        } catch (JSONException e) {
            // This is reached only if adding key_id or new_name fails. In that case no request is
            // sent and the handler gets no message.
            e.printStackTrace();

        }


    }

    /**
     * 更新开锁记录
     *
     * @param mHandlerSafe
     */
    public static void updateOpenRecord(final HandlerSafe mHandlerSafe) {
        // Uploads the locally stored open-door records of the current phone that are not yet
        // marked uploaded, at most 100 per request. After a successful reply the sent records are
        // marked isUpdate = 1. When more than 100 were pending, the method then calls itself to
        // send the next batch. With no pending records nothing is sent and the handler receives no
        // message.
        String apiId = "Key_Open_Record_Upload_Request";
        JSONObject json = getJson(apiId);
        try {
            // Selects only rows whose isupdate column is 0 and whose user_phone equals the current
            // phone. Records of another account on the same device are not part of this upload.
            List<OpenDoorRecord> openDoorRecords = MyDBManager.keysDBDao
                    .selector(OpenDoorRecord.class)
                    .where("isupdate", "=", "0")
                    .and("user_phone", "=", AppContext.getInstance().getTel())
                    .findAll();
            if (openDoorRecords != null && openDoorRecords.size() > 0) {
                final boolean isMuch;
                // isMuch records whether this batch leaves records behind. It and count are
                // assigned once, so the reply callback can read them.
                if (openDoorRecords.size() > 100) {
                    isMuch = true;
                } else {
                    isMuch = false;
                }
                // Worked example with 250 pending records: this call sends 100 with isMuch true.
                // After success the next call finds 150 and sends 100 more. The third call finds
                // 50, sends all of them with isMuch false, and the chain stops.
                int count = isMuch ? 100 : openDoorRecords.size();
                JSONArray recordsList = new JSONArray();
                for (int i = 0; i < count; i++) {
                    JSONObject record = new JSONObject();
                    OpenDoorRecord openDoorRecord = openDoorRecords.get(i);
                    record.put("key_id", openDoorRecord.keyId);
                    record.put("open_time", openDoorRecord.startTime);
                    // The duration is endTime minus startTime, both parsed as longs and sent as a
                    // string. For startTime "1000" and endTime "3500", open_long is "2500". Both
                    // fields must hold decimal integer strings for parseLong to succeed.
                    record.put("open_long", (Long.parseLong(openDoorRecord.endTime) - Long
                            .parseLong(openDoorRecord.startTime)) + "");
                    record.put("result", openDoorRecord.openResult);
                    record.put("error_msg", openDoorRecord.errorCode + "");
                    record.put("pid", openDoorRecord.pid + "");
                    // is_new is "1" for a record whose isUpdate is 0 and "2" for any other value.
                    record.put("is_new", (openDoorRecord.isUpdate == 0 ? 1 : 2) + "");
                    record.put("record_uuid", openDoorRecord.uuid);
                    recordsList.put(record);
                }
                // The records go as a JSON array serialized to a string inside the request, not as
                // a nested array.
                json.put("record_arr", recordsList.toString());
                json.put("device_code", AppContext.getInstance().getAndroidId());
                json.put("app_version", AppContext.getInstance().getString(R.string.app_verson));
                // device_time is the phone's clock in milliseconds at the moment the request is
                // built.
                json.put("device_time", System.currentTimeMillis());
                OkHttpUtils
                        .post()
                        .url(API_URL)
                        .addParams("requestjson", json.toString())
                        .build()
                        .execute(
                                new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        LogUtils.log("onError");
                                        // A network failure reports DOWN_KWY_ERROR and leaves
                                        // every record's isUpdate unchanged, so the same records
                                        // are selected on a later call.
                                        mHandlerSafe.sendEmptyMessage(DOWN_KWY_ERROR);
                                    }


                                    @Override
                                    public void onResponse(String response, int id) {
                                        LogUtils.log("getKeyList response :" + response);
                                        try {
                                            JSONObject mJSONObject = new JSONObject(response);
                                            JSONObject status = mJSONObject
                                                    .getJSONObject("status");
                                            String mStrCode = status.getString("err_code");
                                            if (checkLoginIsInvalid(status, mHandlerSafe)) {
                                                return;
                                            }
                                            if ("0".equals(mStrCode)) {
                                                // 只标记本次已上传的记录
                                                ArrayList<OpenDoorRecord> relist = new ArrayList<>();
                                                // Only the first count records, the ones placed in
                                                // this request, are marked. Any others in a large
                                                // selection stay pending for the recursive call.
                                                for (int i = 0; i < count; i++) {
                                                    OpenDoorRecord record = openDoorRecords.get(i);
                                                    record.isUpdate = 1;
                                                    relist.add(record);
                                                }
                                                // The marked records are saved back in one
                                                // saveOrUpdate call before the next batch is
                                                // requested, so the next query no longer selects
                                                // them.
                                                MyDBManager.keysDBDao.saveOrUpdate(relist);
                                                if (isMuch) {
                                                    LogUtils.log("================记录过多,开始下一次上传================");
                                                    // The chain continues only while each reply
                                                    // succeeds. A non-zero err_code or an exception
                                                    // stops it without sending any handler message.
                                                    updateOpenRecord(mHandlerSafe);
                                                }
                                            }
                                        } catch (Exception e) {
                                            LogUtils.log("updateOpenRecord=" + Log.getStackTraceString(e));
                                        }

                                    }
                                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 分享给朋友
     *
     * @param key_id       钥匙id
     * @param key_name     钥匙名称
     * @param start_time   开始时间
     * @param expire_time  结束时间
     * @param mHandlerSafe
     */
    public static void shareKey(String key_id, final String key_name, final String start_time,
                                final String expire_time, final HandlerSafe mHandlerSafe) {
        // Asks the server for a shareable key link valid from start_time to expire_time. On
        // success the handler gets SHARE_TO_WECHAT_SUCCESSFUL with an ArrayMap of key_name,
        // key_url and key_time. Apart from LOGIN_AGAIN, every failure path sends
        // SHARE_TO_WECHAT_FAIL with a String obj: the network string, the server's err_msg, or the
        // share_key_fail resource.
        String apiId = "Key_Share_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("key_id", key_id);
            json.put("start_time", start_time);
            json.put("expire_time", expire_time);
            OkHttpUtils
                    .post()
                    .url(API_URL)
                    .addParams("requestjson", json.toString())
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.log("onError");
                                    Message msg = Message.obtain();
                                    msg.what = SHARE_TO_WECHAT_FAIL;
                                    msg.obj = AppContext.getInstance().getString(R.string.NetWorkException);
                                    mHandlerSafe.sendMessage(msg);
                                }


                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.log("modifyKeyName response :" + response);
                                    KeySareResultBean mKeySareResultBean = new KeySareResultBean();
                                    Gson gson = new Gson();
                                    try {
                                        JSONObject mJSONObject = new JSONObject(response);
                                        JSONObject status = mJSONObject
                                                .getJSONObject("status");
                                        String mStrCode = status.getString("err_code");
                                        if (checkLoginIsInvalid(status, mHandlerSafe)) {
                                            return;
                                        }
                                        if ("0".equals(mStrCode)) {
                                            // Gson parsing runs only after err_code is known to be
                                            // "0". If the reply has no data object, getKey_url
                                            // below throws and the catch sends
                                            // SHARE_TO_WECHAT_FAIL.
                                            mKeySareResultBean = gson.fromJson(response, KeySareResultBean.class);
                                            KeySareResult mKeySareResult = mKeySareResultBean.getData();
                                            // key_time carries expire_time as passed in, not a
                                            // value from the server, and start_time is not
                                            // included in the map.
                                            ArrayMap<String, String> keyInfo = new ArrayMap<String, String>();
                                            keyInfo.put("key_name", key_name);
                                            keyInfo.put("key_url", mKeySareResult.getKey_url());
                                            keyInfo.put("key_time", expire_time);
                                            Message msg = Message.obtain();
                                            msg.what = SHARE_TO_WECHAT_SUCCESSFUL;
                                            msg.obj = keyInfo;
                                            mHandlerSafe.sendMessage(msg);
                                        } else {
                                            LogUtils.log("SHARE_TO_WECHAT_FAIL");
                                            Message msg = Message.obtain();
                                            msg.what = SHARE_TO_WECHAT_FAIL;
                                            msg.obj = status.getString("err_msg");
                                            mHandlerSafe.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        LogUtils.log("RENAME_KEY_FAIL=" + Log.getStackTraceString(e));
                                        LogUtils.log("RENAME_KEY_FAIL");
                                        Message msg = Message.obtain();
                                        msg.what = SHARE_TO_WECHAT_FAIL;
                                        msg.obj = AppContext.getInstance().getString(R.string.share_key_fail);
                                        mHandlerSafe.sendMessage(msg);
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * @param key_id       钥匙id
     * @param mStrKeyName  钥匙名称
     * @param mHandlerSafe
     */
    public static void prolongKey(String key_id, final String mStrKeyName, final HandlerSafe mHandlerSafe) {
        // Requests an extension for key_id. Server replies, whether success or failure, and parse
        // errors all carry mStrKeyName as obj, so the receiver tells them apart only by what. The
        // server's err_msg is not forwarded. A network error carries the NetWorkException string
        // instead, so obj under PROLONG_KEY_FAIL depends on which path produced it.
        String apiId = "Key_Prolong_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("key_id", key_id);
            OkHttpUtils
                    .post()
                    .url(API_URL)
                    .addParams("requestjson", json.toString())
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.log("onError");
                                    Message msg = Message.obtain();
                                    msg.what = PROLONG_KEY_FAIL;
                                    msg.obj = AppContext.getInstance().getString(R.string.NetWorkException);
                                    mHandlerSafe.sendMessage(msg);
                                }


                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.log("prolongKey response :" + response);
                                    try {
                                        JSONObject mJSONObject = new JSONObject(response);
                                        JSONObject status = mJSONObject
                                                .getJSONObject("status");
                                        String mStrCode = status.getString("err_code");
                                        if (checkLoginIsInvalid(status, mHandlerSafe)) {
                                            return;
                                        }
                                        if ("0".equals(mStrCode)) {
                                            Message msg = Message.obtain();
                                            msg.what = PROLONG_KEY_SUCCESSFUL;
                                            msg.obj = mStrKeyName;
                                            mHandlerSafe.sendMessage(msg);
                                        } else {
                                            LogUtils.log("PROLONG_KEY_FAIL");
                                            Message msg = Message.obtain();
                                            msg.what = PROLONG_KEY_FAIL;
                                            msg.obj = mStrKeyName;
                                            mHandlerSafe.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        LogUtils.log("RENAME_KEY_FAIL=" + Log.getStackTraceString(e));
                                        LogUtils.log("RENAME_KEY_FAIL");
                                        Message msg = Message.obtain();
                                        msg.what = PROLONG_KEY_FAIL;
                                        msg.obj = mStrKeyName;
                                        mHandlerSafe.sendMessage(msg);
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取开锁须知
     *
     * @param mHandlerSafe
     */
    public static void msgLockTip(final HandlerSafe mHandlerSafe) {
        // Sends only the getJson fields. tipFlag "1" gives MSG_LOCK_TIP_DATA and any other flag
        // value gives MSG_LOCK_TIP_NO_DATA. An error code, a parse error or a missing data object
        // or flag ends in MSG_LOCK_TIP_FAIL.
        String apiId = "Msg_Lock_Tip_Request";
        JSONObject json = getJson(apiId);
        try {

            OkHttpUtils
                    .post()
                    .url(API_URL)
                    .addParams("requestjson", json.toString())
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.log("onError");
                                    Message msg = Message.obtain();
                                    msg.what = MSG_LOCK_TIP_FAIL;
                                    // Only this network path attaches a String. The reply-side
                                    // failures below send MSG_LOCK_TIP_FAIL with a null obj.
                                    msg.obj = AppContext.getInstance().getString(R.string.NetWorkException);
                                    mHandlerSafe.sendMessage(msg);
                                }


                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.log("Msg_Lock_Tip_Response :" + response);
                                    try {
                                        JSONObject mJSONObject = new JSONObject(response);
                                        JSONObject status = mJSONObject
                                                .getJSONObject("status");
                                        String mStrCode = status.getString("err_code");
                                        // An expired login sends only LOGIN_AGAIN, with no
                                        // MSG_LOCK_TIP code.
                                        if (checkLoginIsInvalid(status, mHandlerSafe)) {
                                            return;
                                        }
                                        if ("0".equals(mStrCode)) {
                                            MsgLockTipBean mMsgLockTipBean = new MsgLockTipBean();
                                            Gson gson = new Gson();
                                            mMsgLockTipBean = gson.fromJson(response, MsgLockTipBean.class);
                                            //获取data里的json对象
                                            MsgLockTip mMsgLockTip = mMsgLockTipBean.getData();
                                            //判断标志位
                                            if (mMsgLockTip.getTipFlag().equalsIgnoreCase("1")) {
                                                mHandlerSafe.sendEmptyMessage(MSG_LOCK_TIP_DATA);
                                            } else {
                                                mHandlerSafe.sendEmptyMessage(MSG_LOCK_TIP_NO_DATA);
                                            }

                                        } else {
                                            // A non-zero err_code sends the fail code with no obj
                                            // and does not pass on err_msg.
                                            mHandlerSafe.sendEmptyMessage(MSG_LOCK_TIP_FAIL);
                                        }
                                    } catch (Exception e) {
                                        mHandlerSafe.sendEmptyMessage(MSG_LOCK_TIP_FAIL);
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * @param mHandlerSafe
     */
    public static void checkUpdate(final HandlerSafe mHandlerSafe) {
        // Sends the user fields plus a fixed versionCode string, whatever app_version the base
        // object already carries. On success the handler gets CHECK_UPDATE_SUCCESSFUL with the
        // reply's bizobj. Failures send CHECK_UPDATE_FAIL with the NetWorkException string, the
        // server's err_msg, or no obj for parse errors.
        String apiId = "Sys_Version_Get_Request";
        JSONObject json = getJson(apiId);
        try {
            json.put("versionCode", "20170823");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // The network call sits in its own try, separate from the versionCode put. A failure while
        // building the JSON therefore still lets the request go out.
        try {
            OkHttpUtils
                    .post()
                    .url(API_URL)
                    .addParams("requestjson", json.toString())
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.log("onError");
                                    Message msg = Message.obtain();
                                    msg.what = CHECK_UPDATE_FAIL;
                                    msg.obj = AppContext.getInstance().getString(R.string.NetWorkException);
                                    mHandlerSafe.sendMessage(msg);
                                }


                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.log("Sys_Version_Get_Request :" + response);
                                    try {
                                        JSONObject mJSONObject = new JSONObject(response);
                                        JSONObject status = mJSONObject
                                                .getJSONObject("status");
                                        String mStrCode = status.getString("err_code");
                                        if (checkLoginIsInvalid(status, mHandlerSafe)) {
                                            return;
                                        }
                                        // One Message is filled in by either branch and then sent
                                        // once below.
                                        Message msg = Message.obtain();
                                        // When err_code is "0" the reply must contain bizobj. If
                                        // it is missing, getJSONObject throws, this message is
                                        // never sent, and the catch reports CHECK_UPDATE_FAIL with
                                        // no obj.
                                        if ("0".equals(mStrCode)) {
                                            //获取bizobj里的json对象
                                            JSONObject bizobj = mJSONObject.getJSONObject("bizobj");

                                            msg.what = CHECK_UPDATE_SUCCESSFUL;
                                            msg.obj = bizobj;
                                        } else {
                                            msg.what = CHECK_UPDATE_FAIL;
                                            msg.obj = status.getString("err_msg");

                                        }
                                        mHandlerSafe.sendMessage(msg);
                                    } catch (Exception e) {
                                        mHandlerSafe.sendEmptyMessage(CHECK_UPDATE_FAIL);
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查登录是否过期 返回值true说明登录过期,需要重新登录
     *
     * @param status
     * @return
     * @throws JSONException
     */
    public static boolean checkLoginIsInvalid(JSONObject status, HandlerSafe mHandlerSafe) throws JSONException {
        // Returns true and posts LOGIN_AGAIN with err_msg only when err_code is exactly the string
        // "9999999". Any other code returns false and sends nothing. Callers test this before
        // their own success check and return at once on true, so an expired login yields
        // LOGIN_AGAIN and nothing more. It throws JSONException when status lacks err_code, or
        // lacks err_msg in the expired case. Every caller in this class runs it inside a try that
        // catches Exception.
        if (("9999999").equals(status.getString("err_code"))) {
            Message msg = Message.obtain();
            msg.what = LOGIN_AGAIN;
            msg.obj = status.getString("err_msg");
            mHandlerSafe.sendMessage(msg);
            return true;
        }
        return false;
    }
}
