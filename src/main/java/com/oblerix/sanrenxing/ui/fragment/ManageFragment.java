/*
 * Runs the "manage" tab, which shows the signed-in user's head image and nickname and offers
 * entries for scanning, lock management, about and settings. Profile data comes from the server, a
 * per-user disk cache or AppContext, and always reaches the screen through fillUI. The tab also
 * changes the nickname through a dialog and the head image through a chain of activity results:
 * camera (request 1) or gallery (request 2), then crop (request 0), then upload. mInfo, the
 * portrait fields and FILE_SAVEPATH are shared across these steps, and FILE_SAVEPATH is only set
 * once initData has run. Broadcasts for logout, user change and message updates switch the views
 * and refresh the data.
 */
package com.oblerix.sanrenxing.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.base.BaseFragment;
import com.oblerix.sanrenxing.bean.StatusBean;
import com.oblerix.sanrenxing.bean.UpdateUserInfoRequsetBean;
import com.oblerix.sanrenxing.bean.User;
import com.oblerix.sanrenxing.bean.UserInfoBean;
import com.oblerix.sanrenxing.cache.CacheManager;
import com.oblerix.sanrenxing.callback.ChooseHeadCallBack;
import com.oblerix.sanrenxing.callback.MyBaseCallBack;
import com.oblerix.sanrenxing.dialog.ChooseHeadDialog;
import com.oblerix.sanrenxing.dialog.EditNickNameDialog;
import com.oblerix.sanrenxing.easypermissions.AfterPermissionGranted;
import com.oblerix.sanrenxing.easypermissions.EasyPermissions;
import com.oblerix.sanrenxing.handler.HandlerSafe;
import com.oblerix.sanrenxing.http.callback.GenericsCallback;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.ui.scan.ScanActivity;
import com.oblerix.sanrenxing.utils.FileUtil;
import com.oblerix.sanrenxing.utils.ImageUtils;
import com.oblerix.sanrenxing.utils.JsonGenericsSerializator;
import com.oblerix.sanrenxing.utils.LogUtils;
import com.oblerix.sanrenxing.utils.TDvice;
import com.oblerix.sanrenxing.utils.UIHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_manage)
public class ManageFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {


    /**
     * Profile block, visible only while logged in; clicking it opens the nickname dialog.
     */
    @ViewInject(R.id.fragment_manage_ll_normal)
    LinearLayout mLlNormalView;
    /**
     * Login prompt block, shown instead of the profile block while no user is logged in.
     */
    @ViewInject(R.id.fragment_manage_ll_login)
    LinearLayout mLlLoginView;
    @ViewInject(R.id.fragment_manage_ll_smartkey_manager)
    LinearLayout mLlSmartkeyManager;
    @ViewInject(R.id.fragment_manage_ll_scan)
    LinearLayout mLlSacn;
    @ViewInject(R.id.fragment_manage_ll_about)
    LinearLayout mLlAbout;
    @ViewInject(R.id.fragment_manage_ll_setting)
    LinearLayout mLlSetting;
    @ViewInject(R.id.fragment_manage_iv_head)
    SimpleDraweeView mIvHead;
    @ViewInject(R.id.fragment_manage_tv_name)
    TextView mTvName;
    @ViewInject(R.id.fragment_manage_iv_edit_name)
    ImageView mIvEditName;
    /**
     * Message indicator, shown or hidden by mHandlerSafe and hidden on logout or when logged out.
     */
    @ViewInject(R.id.fragment_manage_iv_msg)
    private ImageView mIvMsg;

    /**
     * The cache read in progress, if any; readCacheData cancels it before starting another so only
     * one read can update mInfo.
     */
    private AsyncTask<String, Void, User> mCacheTask;
    /**
     * User currently drawn; replaced by server data, cached data or AppContext's login user before
     * each fillUI.
     */
    private User mInfo;

    /**
     * Becomes true the first time fillUI refetches because the nickname is empty, so a reply that
     * still has no nickname is drawn instead of starting another request; nothing here sets it
     * back to false.
     */
    private boolean mIsRequestInfo = false;
    /**
     * True while no user is logged in; steupUser reads it to pick the login prompt or the profile
     * block.
     */
    private boolean mIsWatingLogin;

    /**
     * Width and height in pixels requested from the crop activity, so the uploaded head is 200 by
     * 200.
     */
    private static final int CROP = 200;
    /**
     * Crop output file and its path, both set by getUploadTempFile before cropping and read by
     * uploadHeadViewAndSetHead and updateHead.
     */
    private File protraitFile;
    private String protraitPath;
    private Bitmap protraitBitmap;
    /**
     * Folder on external storage for camera and crop images, assigned in initData; camera and crop
     * paths depend on initData having run first.
     */
    private String FILE_SAVEPATH;
    /**
     * Uri the camera writes to, kept until the request-code-1 result arrives, because that result
     * is handled from this field and not from the returned intent.
     */
    private Uri origUri;

    // 打开扫描界面请求码
    public static final int REQUEST_CODE = 10010;

    /**
     * Host activity, whose mTvManage badge is shown or hidden together with mIvMsg.
     */
    MainActivity mainActivity;

    //头部
    @ViewInject(R.id.rl_appbar)
    private RelativeLayout rlAppBar;
    @ViewInject(R.id.title_leftiv_user)
    private ImageView titleLeftivUser;
    @ViewInject(R.id.title_lefttv)
    private TextView titleLefttv;
    @ViewInject(R.id.title_centertv)
    private TextView titleCentertv;
    @ViewInject(R.id.title_righttv)
    private TextView titleRighttv;
    @ViewInject(R.id.title_rightiv_community)
    private ImageView titleRightivCommunity;
    private static final String TAG ="ManageFragment";

    /**
     * Cleared in onDestroy so the next getInstance call builds a fresh fragment.
     */
    private static ManageFragment instance = null;

    /**
     * Created lazily; every later call returns the same fragment object until it is destroyed.
     */
    public static ManageFragment getInstance() {
        // The null check is repeated after taking the class lock, so a thread that waited for the
        // lock reuses the fragment another thread just created.
        if (instance == null) {
            synchronized (ManageFragment.class) {
                if (instance == null) {
                    instance = new ManageFragment();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the host activity here and unregistered in onDestroy; mReceiver handles
        // these three actions.
        IntentFilter myIntentFilter = new IntentFilter(
                "com.oblerix.action.LOGOUT");
        myIntentFilter.addAction("com.oblerix.action.USER_CHANGE");
        myIntentFilter.addAction("com.oblerix.action.UPDATE_MSG");
        getActivity().registerReceiver(mReceiver, myIntentFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be MainActivity, or the cast throws ClassCastException; requestData,
        // mReceiver and mHandlerSafe use this reference.
        mainActivity = (MainActivity) getActivity();
    }

    /**
     * Hides the left and right title items and puts the manage tab's name in the centre.
     */
    private void initView() {
        titleLeftivUser.setVisibility(View.GONE);
        titleLefttv.setVisibility(View.GONE);
        titleLefttv.setVisibility(View.GONE);
        titleRighttv.setVisibility(View.GONE);
        titleCentertv.setText(R.string.main_tab_manage);

    }

    private void initData() {
        // Built from the external storage root and the app name; both startTakePhoto and
        // getUploadTempFile write under this folder.
        FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getActivity().getString(R.string.app_name) + "/updateImage";
        // Sets the views from the login state at once; requestData sets them again through
        // steupUser.
        if (AppContext.getInstance().isLogin()) {
            mLlLoginView.setVisibility(View.GONE);
            mLlNormalView.setVisibility(View.VISIBLE);
        } else {
            mLlLoginView.setVisibility(View.VISIBLE);
            mLlNormalView.setVisibility(View.GONE);
        }
        // With refresh set to true the request always goes to the network; the next lines draw
        // AppContext's stored user while that request is still running.
        requestData(true);

        mInfo = AppContext.getInstance().getLoginUser();
        fillUI();
    }

    private void updateLocalData() {
        mInfo = AppContext.getInstance().getLoginUser();
        fillUI();
    }

    /**
     * A null mInfo leaves the screen unchanged; an empty nickname triggers one refetch instead of
     * drawing, otherwise the head and name are drawn.
     */
    private void fillUI() {
        if (mInfo != null) {
            if (TextUtils.isEmpty(mInfo.getNickname()) && !mIsRequestInfo) {
                mIsRequestInfo = true;
                requestData(true);
            } else {
                // An empty head URL falls back to the bundled default image.
                if (!TextUtils.isEmpty(mInfo.getHead())) {
                    mIvHead.setImageURI(mInfo.getHead());
                } else {
                    mIvHead.setImageResource(R.mipmap.head_default);
                }
                mTvName.setText(mInfo.getNickname());
            }
        }
    }

    /**
     * Shows the login prompt with the default head while waiting for login, otherwise the profile
     * block.
     */
    private void steupUser() {
        if (mIsWatingLogin) {
            mLlLoginView.setVisibility(View.VISIBLE);
            mLlNormalView.setVisibility(View.GONE);
            mIvHead.setImageResource(R.mipmap.head_default);
        } else {
            mLlLoginView.setVisibility(View.GONE);
            mLlNormalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When logged in it loads the profile and checks for messages; when logged out it hides both
     * message indicators. Both cases end by updating the views through steupUser.
     */
    private void requestData(boolean refresh) {
        if (AppContext.getInstance().isLogin()) {
            mIsWatingLogin = false;
            String key = getCacheKey();
            // The network is used on refresh, or when online with no cache yet; otherwise the
            // cache is read. Example: refresh false and offline means a cache read even if no
            // cache exists, and the task then returns null and leaves the screen as it is.
            if (refresh || (TDvice.hasInternet() && !CacheManager.isExistDataCache(getActivity(), key))) {
                sendRequestData();
            } else {
                readCacheData(key);
            }
            checkHasMsg();
        } else {
            mIsWatingLogin = true;
            mainActivity.mTvManage.setVisibility(View.GONE);
            mIvMsg.setVisibility(View.GONE);
        }
        steupUser();
    }

    private void readCacheData(String key) {
        // Stops any earlier read first, so a slow older read cannot overwrite mInfo after a newer
        // one.
        cancelReadCacheTask();
        mCacheTask = new CacheTask(getActivity())
                .execute(key);
    }

    private void cancelReadCacheTask() {
        if (mCacheTask != null) {
            mCacheTask.cancel(true);
            mCacheTask = null;
        }
    }

    /**
     * Cache key per user: user ID "42" gives "my_information42", so switching users never reads
     * another user's cache.
     */
    private String getCacheKey() {
        return "my_information" + AppContext.getInstance().getLoginUserID();
    }

    /**
     * Reads the cached User off the main thread; onPostExecute runs on the main thread and
     * replaces mInfo only when something was found.
     */
    private class CacheTask extends AsyncTask<String, Void, User> {
        /**
         * Held weakly so a pending task does not keep the activity alive.
         */
        private final WeakReference<Context> mContext;

        private CacheTask(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected User doInBackground(String... params) {
            Serializable seri = CacheManager.readObject(
                    mContext.get(), params[0]);
            // Null when nothing is stored under the key; otherwise the stored object is cast to
            // User, which is the type SaveCacheTask writes.
            return seri == null ? null : (User) seri;
        }

        @Override
        protected void onPostExecute(User info) {
            super.onPostExecute(info);
            if (info != null) {
                mInfo = info;
                fillUI();
            }
        }
    }

    /**
     * Writes the latest server copy of the user under the per-user key off the main thread; it
     * returns no result.
     */
    private class SaveCacheTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> mContext;
        private final Serializable seri;
        private final String key;

        private SaveCacheTask(Context context, Serializable seri, String key) {
            mContext = new WeakReference<>(context);
            this.seri = seri;
            this.key = key;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CacheManager.saveObject(mContext.get(), seri, key);
            return null;
        }
    }

    /**
     * Fetches the profile for the logged-in ID. A network error or a non-"0" err_code falls back
     * to AppContext's login user; success draws the reply, stores it in AppContext and caches it.
     */
    private void sendRequestData() {
        String mStrUserID = AppContext.getInstance().getLoginUserID();
        BlzxApi.getMyInformation(mStrUserID, new GenericsCallback<UserInfoBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("getMyInformation onError:" + e.getMessage());
                updateLocalData();
            }

            @Override
            public void onResponse(UserInfoBean response, int id) {
                StatusBean mStatusBean = response.mStatusBean;
                LogUtils.log("mStatusBean.err_code:" + mStatusBean.err_code);
                LogUtils.log("mStatusBean.err_msg:" + mStatusBean.err_msg);
                // "0" means success; with the literal on the left, a null err_code counts as
                // failure instead of throwing.
                if (!"0".equals(mStatusBean.err_code)) {
                    updateLocalData();
                } else {
                    mInfo = response.getData();
                    fillUI();
                    // Updating AppContext as well means a later updateLocalData shows this fresh
                    // data.
                    AppContext.getInstance().updateUserInfo(mInfo);
                    new SaveCacheTask(getActivity(), mInfo, getCacheKey())
                            .execute();
                }
            }
        });
    }

    @Event({R.id.fragment_manage_user, R.id.fragment_manage_iv_head, R.id.fragment_manage_ll_normal, R.id.fragment_manage_ll_scan, R.id.fragment_manage_ll_about, R.id.fragment_manage_ll_setting, R.id.fragment_manage_ll_smartkey_manager})
    private void openNextPage(View v) {
        switch (v.getId()) {
            // The user row only sends a logged-out user to login; when logged in it does nothing.
            case R.id.fragment_manage_user:
                if (!AppContext.getInstance().isLogin()) {
                    AppContext.showToast(R.string.please_login);
                    UIHelper.showLoginActivity(getActivity());
                }
                break;
            case R.id.fragment_manage_iv_head:
                if (!AppContext.getInstance().isLogin()) {
                    AppContext.showToast(R.string.please_login);
                    UIHelper.showLoginActivity(getActivity());
                } else {
                    showHeadWindow();
                }
                break;
            // No login check here, because this block is only visible in the logged-in state that
            // initData and steupUser set.
            case R.id.fragment_manage_ll_normal:
                showNickNameWindow();
                break;
            case R.id.fragment_manage_ll_scan:
                if (!AppContext.getInstance().isLogin()) {
                    AppContext.showToast(R.string.please_login);
                    UIHelper.showLoginActivity(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    // The scan result comes back in onActivityResult under REQUEST_CODE.
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.fragment_manage_ll_smartkey_manager:
                Bundle mBundleManage = new Bundle();
                mBundleManage.putString("url", BlzxApi.API_BASE_URL + BlzxApi.url_lock_manager);
                mBundleManage.putString("type", "1");
                UIHelper.showWebActivity(getActivity(), mBundleManage);
                break;
            case R.id.fragment_manage_ll_about:
                Bundle mBundle = new Bundle();
                // The about page URL carries the appid, os_type=0 and the app version string as
                // query parameters.
                mBundle.putString("url", BlzxApi.API_BASE_URL + "/common/aboutUs.do?appid=" + getString(R.string.appid) + "&os_type=0" + "&app_version=" + getString(R.string.app_verson));
                mBundle.putString("type", "2");
                UIHelper.showWebActivity(getActivity(), mBundle);
                break;
            case R.id.fragment_manage_ll_setting:
                if (!AppContext.getInstance().isLogin()) {
                    AppContext.showToast(R.string.please_login);
                    UIHelper.showLoginActivity(getActivity());
                } else {
                    UIHelper.showSetting(getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示修改昵称对话框
     */
    private void showNickNameWindow() {
        // An empty result, such as a cancelled dialog, is ignored; a non-empty name is sent to the
        // server.
        EditNickNameDialog dialog = new EditNickNameDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setCallBack(new MyBaseCallBack() {
            @Override
            public void callBack(String result) {
                if (!TextUtils.isEmpty(result)) {
                    requestUpdateName(result);
                }

            }
        });
    }

    /**
     * 修改昵称
     */
    private void requestUpdateName(final String mStrName) {
        // Only the nickname is sent; is_change_head "0" marks the request as carrying no head
        // image, and the other fields are left null or empty.
        UpdateUserInfoRequsetBean mUpdateUserInfoRequsetBean = new UpdateUserInfoRequsetBean();
        mUpdateUserInfoRequsetBean.setCommunityid("");
        mUpdateUserInfoRequsetBean.setNickname(mStrName);
        mUpdateUserInfoRequsetBean.setBirthday(null);
        mUpdateUserInfoRequsetBean.setSex(null);
        mUpdateUserInfoRequsetBean.setIs_change_head("0");
        mUpdateUserInfoRequsetBean.setHead_img(null);
        mUpdateUserInfoRequsetBean.setIntro(null);
        BlzxApi.updateUserInfo(mUpdateUserInfoRequsetBean, new GenericsCallback<UserInfoBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("getMyInformation onError:" + e.getMessage());
                AppContext.showToast(R.string.NetWorkException);
            }

            @Override
            public void onResponse(UserInfoBean response, int id) {
                StatusBean mStatusBean = response.mStatusBean;
                LogUtils.log("mStatusBean.err_code:" + mStatusBean.err_code);
                LogUtils.log("mStatusBean.err_msg:" + mStatusBean.err_msg);
                if (!"0".equals(mStatusBean.err_code)) {
                    if (TextUtils.isEmpty(mStatusBean.err_msg)) {
                        AppContext.showToast(R.string.edit_nickname_fail);
                    } else {
                        AppContext.showToast(mStatusBean.err_msg);
                    }
                } else {
                    // The new name is stored in AppContext and then read back, so the screen and
                    // AppContext show the same user; the reply's user data is not used here.
                    AppContext.showToast(R.string.edit_nickname_sucess);
                    AppContext.getInstance().updateNickName(mStrName);
                    mInfo = AppContext.getInstance().getLoginUser();
                    fillUI();
                }
            }
        });
    }

    /**
     * 更新头像
     */
    private void updateHead() {
        // perpareForUpdateHead returns true when offline, so the upload stops after a toast and
        // before the wait dialog appears.
        if (perpareForUpdateHead()) {
            return;
        }
        // Both callbacks hide this dialog before they do anything else.
        showWaitDialog("更新中，请稍后...");
        UpdateUserInfoRequsetBean mUpdateUserInfoRequsetBean = new UpdateUserInfoRequsetBean();
        mUpdateUserInfoRequsetBean.setCommunityid("");
        mUpdateUserInfoRequsetBean.setNickname(null);
        mUpdateUserInfoRequsetBean.setBirthday(null);
        mUpdateUserInfoRequsetBean.setSex(null);
        // Flag "1" plus the crop path and file tell the server a new head image is attached;
        // updateUserInfoWithFile sends the file.
        mUpdateUserInfoRequsetBean.setIs_change_head("1");
        mUpdateUserInfoRequsetBean.setHeadPath(protraitPath);
        mUpdateUserInfoRequsetBean.setHead_img(protraitFile);
        mUpdateUserInfoRequsetBean.setIntro(null);
        BlzxApi.updateUserInfoWithFile(mUpdateUserInfoRequsetBean, new GenericsCallback<UserInfoBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideWaitDialog();
                LogUtils.log("getMyInformation onError:" + e.getMessage());
                AppContext.showToast(R.string.NetWorkException);
            }

            @Override
            public void onResponse(UserInfoBean response, int id) {
                hideWaitDialog();
                StatusBean mStatusBean = response.mStatusBean;
                LogUtils.log("mStatusBean.err_code:" + mStatusBean.err_code);
                LogUtils.log("mStatusBean.err_msg:" + mStatusBean.err_msg);
                if (!"0".equals(mStatusBean.err_code)) {
                    if (TextUtils.isEmpty(mStatusBean.err_msg)) {
                        AppContext.showToast(R.string.update_head_fail);
                    } else {
                        AppContext.showToast(mStatusBean.err_msg);
                    }
                } else {
                    AppContext.showToast(R.string.edit_head_sucess);
                    // The server returns the new head URL; it is stored in AppContext and read
                    // back into mInfo for drawing.
                    AppContext.getInstance().updateHead(response.getData().getHead());
                    mInfo = AppContext.getInstance().getLoginUser();
                    fillUI();
                }
            }
        });
    }

    /**
     * 显示选择头像对话框
     */
    private void showHeadWindow() {
        ChooseHeadDialog dialog = new ChooseHeadDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setCallBack(new ChooseHeadCallBack() {
            @Override
            public void myXuanZeResult(int result) {
                // 0 starts the camera, 1 starts the gallery, and any other value does nothing.
                switch (result) {
                    case 0:
                        startTakePhotoByPermissions();
                        break;
                    case 1:
                        startImagePick();
                        break;
                }
            }
        });
    }

    private static final int CAMERA_PERM = 1;

    /**
     * After CAMERA_PERM is granted, EasyPermissions calls this method again, so the camera starts
     * without any code in onPermissionsGranted.
     */
    @AfterPermissionGranted(CAMERA_PERM)
    private void startTakePhotoByPermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Already have permission, do the thing
            try {
                // Any exception while starting the camera is reported with the same toast used
                // when the permission is denied.
                startTakePhoto();
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.permissions_camera_error, Toast.LENGTH_LONG).show();
            }

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                    this,
                    getResources().getString(R.string.str_request_camera_message),
                    CAMERA_PERM,
                    perms);
        }
    }

    /**
     * Uses request code 2; before KitKat it asks for any image content, from KitKat on it picks
     * from MediaStore external images. Both open through a chooser, and the picked Uri comes back
     * in the result intent's data.
     */
    private void startImagePick() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            LogUtils.log("ACTION_PICK");
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }
    }

    /**
     * Asks the camera to write a full-size photo to a file in FILE_SAVEPATH and keeps that file's
     * Uri in origUri for the request-code-1 result.
     */
    private void startTakePhoto() {
        String savePath = "";
        // 判断是否挂载了SD卡

        String storageState = Environment.getExternalStorageState();
        // Only a mounted external storage gives a save path; otherwise savePath stays empty and
        // the method returns after a toast.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            savePath = FILE_SAVEPATH;
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        if (TextUtils.isEmpty(savePath)) {
            AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
            return;
        }
        // The pattern gives a 14-digit stamp to the second, so the file is named head_ followed by
        // those digits and .jpg, and two shots in the same second share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "head_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        origUri = uri;

        String path = savePath + fileName;// 这个照片的绝对路径就不用了.在响应里面再计算吧.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相組件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定图片输出地址
        startActivityForResult(intent, 1); // 启用拍照界面并进行回调
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate and clears the shared instance.
        getActivity().unregisterReceiver(mReceiver);
        instance = null;
    }

    /**
     * Picks the crop output file and, as a side effect, sets protraitPath and protraitFile. It
     * returns null after a toast when storage is not mounted.
     */
    private Uri getUploadTempFile(Uri uri) {
        Uri uri1 = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
            // Tries the non-standard Uri form first and falls back to getAbsoluteImagePath when
            // that gives no path.
            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
            LogUtils.log("thePath=" + thePath);

            // 如果是标准Uri
            if (TextUtils.isEmpty(thePath)) {
                thePath = ImageUtils.getAbsoluteImagePath(getActivity(), uri);
            }
            String ext = FileUtil.getFileFormat(thePath);
            // The source image's extension is reused: a source ending in .png gives
            // head_crop_<stamp>.png, and a source with no extension gives .jpg.
            ext = TextUtils.isEmpty(ext) ? "jpg" : ext;
            // 照片命名
            String cropFileName = "head_crop_" + timeStamp + "." + ext;
            LogUtils.log("cropFileName=" + cropFileName);
            // 裁剪头像的绝对路径
            protraitPath = FILE_SAVEPATH + "/" + cropFileName;
            protraitFile = new File(protraitPath);
            uri1 = Uri.fromFile(protraitFile);

        } else {
            AppContext.showToast("无法保存上传的头像，请检查SD卡是否挂载");
        }
        return uri1;
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to CROP by CROP, written to the file
     * from getUploadTempFile; the result comes back as request code 0.
     */
    private void startActionCrop(Uri data) {// 启动裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Uploads only if the crop activity really produced the file at protraitPath; otherwise a
     * toast asks for an image.
     */
    private void uploadHeadViewAndSetHead() {
        // 更换头像
        if (!TextUtils.isEmpty(protraitPath) && protraitFile.exists()) {
            updateHead();
        } else {
            AppContext.showToast("图像不存在，请添加头像");
        }
    }

    /**
     * Returns true to mean "stop": there is no network connection.
     */
    private boolean perpareForUpdateHead() {
        if (!TDvice.hasInternet()) {
            AppContext.showToastShort(R.string.NetWorkException);
            return true;
        }
        return false;
    }

    /**
     * USER_CHANGE refetches from the network, LOGOUT switches to the login prompt and hides both
     * message indicators, and UPDATE_MSG checks for messages again.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.oblerix.action.USER_CHANGE":
                    requestData(true);
                    break;
                case "com.oblerix.action.LOGOUT":
                    mIsWatingLogin = true;
                    steupUser();
                    mainActivity.mTvManage.setVisibility(View.GONE);
                    mIvMsg.setVisibility(View.GONE);
                    break;
                case "com.oblerix.action.UPDATE_MSG":
                    checkHasMsg();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // A scan result counts only with ScanActivity.RESULT_CODE and a non-null text; text
        // starting with "http" opens as a web page, other text opens in the info screen.
        // REQUEST_CODE matches no case of the switch below, so nothing else runs for it.
        if (requestCode == REQUEST_CODE) {
            // 处理扫描结果（在界面上显示）
            if (null != imageReturnIntent && resultCode == ScanActivity.RESULT_CODE) {
                String text = imageReturnIntent.getStringExtra(ScanActivity.FLAG_RESULT);
                if (text != null) {
                    if (text.startsWith("http")) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("url", text);
                        UIHelper.showWebActivity(getActivity(), mBundle);
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("content", text);
                        UIHelper.showInfoActivity(getActivity(), mBundle);
                    }
                }
            }
        }
        // Chain of head-image steps: 1 (camera done) and 2 (gallery pick) both lead to cropping,
        // and 0 (crop done) leads to upload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    uploadHeadViewAndSetHead();
                    break;
                case 1:
                    startActionCrop(origUri);
                    break;
                case 2:
                    // The gallery returns the picked image's Uri as the intent data.
                    Uri uri = imageReturnIntent.getData();
                    startActionCrop(uri);
                    break;
            }
        }
    }

    @Override
    public void currentShowing() {
    }

    /*EasyPermissions callback***********************************************************************************/

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denied camera permission shows the same toast as a failed camera start.
        Toast.makeText(getActivity(), R.string.permissions_camera_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /*EasyPermissions callback***********************************************************************************/


    private void checkHasMsg() {
        // Checks only when online; the reply reaches mHandlerSafe, which shows or hides the
        // indicators.
        if (TDvice.hasInternet()) {
            BlzxApi.msgLockTip(mHandlerSafe);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible) {
            LogUtils.log(TAG, "isVisible=" + isVisible);
        } else {
            LogUtils.log(TAG, "isVisible=" + isVisible);
        }
    }

    @Override
    protected void onFragmentFirstVisible() {

        // Views and data load the first time the tab becomes visible, not when the view is
        // created, so FILE_SAVEPATH and mInfo are unset until then.
        initView();
        initData();
        LogUtils.log(TAG, "isVisible=" + "onFragmentFirstVisible");
    }

    /**
     * Handles the reply posted by msgLockTip: MSG_LOCK_TIP_NO_DATA hides both the message icon and the badge on
     * MainActivity, MSG_LOCK_TIP_DATA shows both, and any other code is ignored.
     */
    private HandlerSafe mHandlerSafe = new HandlerSafe() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BlzxApi.MSG_LOCK_TIP_NO_DATA:
                    mIvMsg.setVisibility(View.GONE);
                    mainActivity.mTvManage.setVisibility(View.GONE);
                    break;
                case BlzxApi.MSG_LOCK_TIP_DATA:
                    mIvMsg.setVisibility(View.VISIBLE);
                    mainActivity.mTvManage.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

}
