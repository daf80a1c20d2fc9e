/*
 * Shows the signed-in user's door keys, opens doors with them, and handles renewing, sharing and
 * renaming those keys. Keys are read from the local database by phone number, and the same list is
 * pushed to MiaodouKeyAgent.keyList. Every BlzxApi request posts its reply to mHandlerSafe, which
 * decides by msg.what how to refresh the list, show toasts and reopen dialogs. A door opening
 * starts from a list tap or an SDK scan, and the MDActionListener callbacks fill one shared
 * OpenDoorRecord, save it and upload it. Setup runs once on first visibility; each later
 * visibility refreshes the keys while logged in, and a broadcast receiver lives from onCreate to
 * onDestroy.
 */
package com.oblerix.sanrenxing.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.base.BaseFragment;
import com.oblerix.sanrenxing.bean.BannerBean;
import com.oblerix.sanrenxing.bean.CheckProlongKeyBean;
import com.oblerix.sanrenxing.bean.MiaoDouLockKey;
import com.oblerix.sanrenxing.bean.OpenDoorRecord;
import com.oblerix.sanrenxing.callback.CommonCallBack;
import com.oblerix.sanrenxing.callback.MyBaseCallBack;
import com.oblerix.sanrenxing.callback.MyBaseDoubleCallBack;
import com.oblerix.sanrenxing.callback.ProlongKeyCallBack;
import com.oblerix.sanrenxing.db.MyDBManager;
import com.oblerix.sanrenxing.dialog.EditKeyNameDialog;
import com.oblerix.sanrenxing.dialog.MyShareKeyDialog;
import com.oblerix.sanrenxing.dialog.ProlongKeyDialog;
import com.oblerix.sanrenxing.dialog.SurpriseDialog;
import com.oblerix.sanrenxing.handler.HandlerSafe;
import com.oblerix.sanrenxing.popu.KeyListPopuWindow;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.utils.CommonMethod;
import com.oblerix.sanrenxing.utils.ImageUtils;
import com.oblerix.sanrenxing.utils.LogUtils;
import com.oblerix.sanrenxing.utils.MyTimeZoneUtil;
import com.oblerix.sanrenxing.utils.PrefUtil;
import com.oblerix.sanrenxing.utils.TDvice;
import com.oblerix.sanrenxing.utils.UIHelper;
import com.oblerix.sanrenxing.view.banner.Banner;
import com.oblerix.sanrenxing.view.banner.BannerAdapter;
import com.oblerix.sanrenxing.view.recyclerview.CommonAdapter;
import com.oblerix.sanrenxing.view.recyclerview.base.ViewHolder;
import com.bumptech.glide.Glide;
import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.dalretec.miaodou.sdk.core.bluetooth.MDActionListener;
import com.dalretec.miaodou.sdk.core.model.BigSurprise;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 打开门禁
 */
@ContentView(R.layout.fragment_door)
public class DoorFragment extends BaseFragment implements MDActionListener {
    /**
     * Log tag used by the visibility callbacks.
     */
    private static final String TAG = "DoorFragment";
    /**
     * Shared instance handed out by getInstance; onDestroy clears it so the next call builds a
     * fresh fragment.
     */
    private static DoorFragment instance = null;
    /**
     * Set in onCreate by casting getActivity(), so the host must be a MainActivity or the cast
     * throws ClassCastException.
     */
    MainActivity mActivity;
    @ViewInject(R.id.rl_appbar)
    private RelativeLayout rlAppBar;
    @ViewInject(R.id.title_leftiv_user)
    private ImageView titleLeftivUser;
    @ViewInject(R.id.title_lefttv)
    private TextView titleLefttv;
    @ViewInject(R.id.title_centertv)
    private TextView titleCentertv;
    @ViewInject(R.id.title_rightiv_community)
    private ImageView titleRightivCommunity;
    @ViewInject(R.id.title_righttv)
    private TextView titleRighttv;
    @ViewInject(R.id.fragment_door_rv_key)
    private RecyclerView mRvMain;
    @ViewInject(R.id.fragment_door_srl_keylist)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.no_open_door_tv_info)
    private TextView mTvNoRecord;
    @ViewInject(R.id.fragment_door_no_key)
    private View mViewNoKey;
    @ViewInject(R.id.fragment_open_door_banner)
    private Banner mBanner;
    private KeyListPopuWindow mKeyListPopuWindow;
    /**
     * Replaced on each open attempt; the SDK callbacks call showResult on whichever dialog is
     * current.
     */
    private SurpriseDialog mSurpriseDialog;
    private KeyListAdapter mKeyListAdapter;
    /**
     * Keys offered for renewal in the current round, rebuilt by showProlongKeyDialog and shrunk by
     * one key per choice.
     */
    private List<MiaoDouLockKey> mListProlongKeys;
    /**
     * One door-opening record filled step by step, from scan or tap through onComplete or onError,
     * then saved and uploaded.
     */
    private OpenDoorRecord mOpenDoorRecord;
    private String open_status = "1";//1.开门中 2.开门失败 3.开门成功
    public ArrayList<MDVirtualKey> keylist;
    /**
     * Its order also fixes the order of MiaodouKeyAgent.keyList, and list taps depend on that to
     * pick the key by position.
     */
    public List<MiaoDouLockKey> mListKeys;//数据库中的钥匙
    private List<BannerBean> mListBannerBean;
    /**
     * Held so the previous sound can be released before a new one starts.
     */
    private MediaPlayer player;

    /**
     * Returns one shared instance, created on the first call while holding the class lock, until
     * it is destroyed.
     */
    public static DoorFragment getInstance() {
        if (instance == null) {
            synchronized (DoorFragment.class) {
                if (instance == null) {
                    instance = new DoorFragment();
                }
            }
        }
        return instance;
    }

    //Handler处理结果并显示
    private HandlerSafe mHandlerSafe = new HandlerSafe() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success and no-data both reread the database instead of reading msg.obj, then
                // pick the list view or the empty view from the stored rows.
                case BlzxApi.DOWN_KEY_SUCCESSFUL:
                case BlzxApi.DOWN_KEY_NO_DATA:
                    //结果
                    mSwipeRefreshLayout.setRefreshing(false);
                    updateKeys();
                    if (mListKeys != null && mListKeys.size() > 0) {
                        loadKeyView(true);
                        mKeyListAdapter.updata(mListKeys);
                        //判断续期
                        showProlongKeyDialog(mListKeys);
                    } else {
                        loadKeyView(false);
                    }
                    break;
                // Once logged out, initKeys reruns the query with the current phone number and
                // resets the SDK key list, and the empty view is shown.
                case BlzxApi.LOGIN_AGAIN:
                    //退出登录
                    mSwipeRefreshLayout.setRefreshing(false);
                    AppContext.getInstance().logout();
                    initKeys();
                    loadKeyView(false);
                    break;
                // On failure the database is not reread; the keys already in memory stay on screen
                // and are still checked for renewal.
                case BlzxApi.DOWN_KWY_FAIL:
                case BlzxApi.DOWN_KWY_ERROR:
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (mListKeys != null && mListKeys.size() > 0) {
                        loadKeyView(true);
                        mKeyListAdapter.updata(mListKeys);
                        //判断续期
                        showProlongKeyDialog(mListKeys);
                    } else {
                        loadKeyView(false);
                    }
                    break;
                // msg.obj is an ArrayMap with "key_url", "key_name" and "key_time"; the URL
                // becomes the shared web page.
                case BlzxApi.SHARE_TO_WECHAT_SUCCESSFUL:
                    //分享钥匙成功
                    hideWaitDialog();
                    WXWebpageObject webpage = new WXWebpageObject();
                    ArrayMap<String, String> mArrayKey = (ArrayMap<String, String>) msg.obj;
                    webpage.webpageUrl = mArrayKey.get("key_url");
                    WXMediaMessage msgwx = new WXMediaMessage(webpage);
                    msgwx.title = AppContext.getInstance().getString(R.string.wx_msg_content);
                    // key_time is cut by fixed positions: 0-4 year, 4-6 month, 6-8 day, 8-10 hour,
                    // 10-12 minute, 12-14 second, so a string shorter than 14 characters throws
                    // StringIndexOutOfBoundsException.
                    String strTime = mArrayKey.get("key_time");
                    msgwx.description = mArrayKey.get("key_name") + "的访客钥匙，有效期至:" + strTime.substring(0, 4) + "年" +
                            strTime.substring(4, 6) + "月" + strTime.substring(6, 8) + "日" + strTime.substring(8, 10) +
                            "时" + strTime.substring(10, 12) + "分" + strTime.substring(12, 14) + "秒";
                    LogUtils.log("wxmsg.description=" + msgwx.description);
                    Bitmap bmp = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.mipmap.ic_share_wx);
                    msgwx.thumbData = ImageUtils.bmpToByteArray(bmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Adds the current milliseconds so each share request carries its own
                    // transaction tag.
                    req.transaction = "webpage" + System.currentTimeMillis();
                    req.message = msgwx;
                    // sendReq returns false when the request could not be handed to WeChat, and
                    // only then does the failure toast appear.
                    if (!AppContext.api.sendReq(req)) {
                        AppContext.showToast(R.string.share_key_fail);
                    }
                    break;
                // msg.obj is turned into the toast text for both share and rename failures.
                case BlzxApi.SHARE_TO_WECHAT_FAIL:
                case BlzxApi.RENAME_KEY_FAIL:
                    //失败提示
                    AppContext.showToast(msg.obj.toString());
                    hideWaitDialog();
                    break;
                // msg.obj holds the key name. The dialog then reopens over mListProlongKeys, which
                // no longer holds the key just handled.
                case BlzxApi.PROLONG_KEY_FAIL://续期失败
                    hideWaitDialog();
                    String strKeyNameFailProong = (String) msg.obj;
                    AppContext.showToast(strKeyNameFailProong + AppContext.getInstance().getString(R.string.prolong_key_fail));
                    showProlongKeyDialog(mListProlongKeys);
                    break;
                // Shows the renewal toast for that key, then offers the remaining keys the same
                // way as a failure does.
                case BlzxApi.PROLONG_KEY_SUCCESSFUL:
                    hideWaitDialog();
                    String strKeyNameSucessProong = (String) msg.obj;
                    AppContext.showToast(strKeyNameSucessProong + AppContext.getInstance().getString(R.string.prolong_key_sucess));
                    showProlongKeyDialog(mListProlongKeys);
                    break;
                // Rereads the database so the new name shows, and forces the list view visible.
                case BlzxApi.RENAME_KEY_SUCCESSFUL:
                    //修改钥匙名称成功
                    AppContext.showToast(R.string.edit_sucess);
                    loadKeyView(true);
                    updateKeys();
                    mKeyListAdapter.updata(mListKeys);
                    hideWaitDialog();
                    break;
                // GET_BANNER_SUCCESSFUL carries the remote banner list. GET_BANNER_FAIL falls back to the three bundled images.
                case BlzxApi.GET_BANNER_SUCCESSFUL:
                    // Stored in the field so banner clicks can look up the tapped item's type and
                    // URL by position.
                    mListBannerBean = (ArrayList<BannerBean>) msg.obj;
                    loadNetBanner(mListBannerBean);
                    break;
                case BlzxApi.GET_BANNER_FAIL:
                    loadLocalBanner();
                    break;
                default:
                    break;
            }
        }
    };
    private String mStrProlongTime;
    public List<CheckProlongKeyBean> mListCheckProlongTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        //接收用户切换广播
        IntentFilter filter = new IntentFilter("com.oblerix.action.USER_CHANGE");
        filter.addAction("com.oblerix.action.LOGOUT");
        mActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void currentShowing() {

    }

    /**
     * Hides the title bar's side controls, shows the list with a linear layout and left inset, and
     * makes pull-to-refresh call requestKeyListData.
     */
    public void initView() {
        //顶部
        titleLeftivUser.setVisibility(View.GONE);
        titleLefttv.setVisibility(View.GONE);
        titleRightivCommunity.setVisibility(View.GONE);
        titleRighttv.setVisibility(View.GONE);
        titleCentertv.setText(R.string.main_tab_door);
        mTvNoRecord.setText(R.string.just_has_no_key);
        mRvMain.setLayoutManager(new LinearLayoutManager(getActivity()));
        //添加分割线
        mRvMain.addItemDecoration(new KeyListItemDecoration(getActivity()));
        //设置下来刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestKeyListData();
            }
        });
    }

    /**
     * Order matters: the SDK listener is set and keyList filled from the database before any door
     * can be opened, and the banner request runs async while the adapter starts empty.
     */
    private void initData() {
        //注册sdk监听
        MiaodouKeyAgent.setMDActionListener(this);
        MiaodouKeyAgent.setNeedSensor(false);
        //获取数据库中的钥匙
        initKeys();
        //获取Banner
        initBanner();
        initKeyListData();
    }

    /**
     * Loads this user's keys, matched on userId against the phone number. A DbException is
     * swallowed and leaves mListKeys null, which also sets MiaodouKeyAgent.keyList to null.
     */
    public void initKeys() {
        mListKeys = null;
        try {
            mListKeys = MyDBManager.keysDBDao.selector(MiaoDouLockKey.class).where("userId", "=", AppContext.getInstance().getTel()).findAll();
        } catch (DbException e) {

        }
        if (mListKeys != null && mListKeys.size() > 0) {
            // Converts the rows one to one, so keyList index i is the virtual key for mListKeys
            // index i.
            MiaodouKeyAgent.keyList = MiaoDouLockKey.getMDVirtualKeys(getActivity(), mListKeys);
        } else {
            MiaodouKeyAgent.keyList = null;
        }
    }

    /**
     * Runs the same query and the same keyList rebuild as initKeys; the handler calls it after
     * each server reply that changes keys.
     */
    public void updateKeys() {
        mListKeys = null;
        try {
            mListKeys = MyDBManager.keysDBDao.selector(MiaoDouLockKey.class).where("userId", "=", AppContext.getInstance().getTel()).findAll();
        } catch (DbException e) {

        }
        if (mListKeys != null && mListKeys.size() > 0) {
            MiaodouKeyAgent.keyList = MiaoDouLockKey.getMDVirtualKeys(getActivity(), mListKeys);
        } else {
            MiaodouKeyAgent.keyList = null;
        }
    }

    /**
     * Banner taps look up mListBannerBean by position. Type "1" opens the URL in the in-app web
     * page and reports the click. Type "2" loads the URL in an off-screen WebView. Any other type,
     * such as the bundled "3", does nothing.
     */
    private void myOnClick() {
        mBanner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LogUtils.log("mBanner position=" + position);
                if (mListBannerBean != null) {
                    String mStrType = mListBannerBean.get(position).getType();
                    LogUtils.log("mStrType=" + mStrType);
                    String mStrUrl = mListBannerBean.get(position).getUrl();
                    LogUtils.log("mStrUrl=" + mStrUrl);
                    final String mStrResoureId = mListBannerBean.get(position).getResource_id();
                    final String mStrStrategyId = mListBannerBean.get(position).getStrategy_id();
                    //小区ID
                    PrefUtil mPrefUtil = PrefUtil.getInstance(mActivity);
                    // The community id is read from preferences before closing them, so every
                    // click report carries it.
                    final String mStrCommunityid = mPrefUtil.getString(AppContext.getInstance().getString(R.string.sp_save_open_lock_community), "");
                    mPrefUtil.close();
                    if (!TextUtils.isEmpty(mStrType)) {
                        if ("1".equals(mStrType)) {
                            //小区门口内
                            if (!"null".equals(mStrUrl) && !TextUtils.isEmpty(mStrUrl)) {
                                Bundle mBundleManage = new Bundle();
                                mBundleManage.putString("url", mStrUrl);
                                UIHelper.showWebActivity(mActivity, mBundleManage);
                                //请求网络
                                BlzxApi.updateAdClick(mStrCommunityid, mStrResoureId, mStrStrategyId);
                            }
                        } else if ("2".equals(mStrType)) {
                            //跳转网页外
                            WebView webView = new WebView(mActivity);
                            WebSettings settings = webView.getSettings();
                            settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
                            settings.setAppCacheEnabled(true);//设置支持缓存
                            settings.setJavaScriptEnabled(true);//设置支持js交互
                            webView.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    Bundle mBundleManage = new Bundle();
                                    mBundleManage.putString("url", url);
                                    UIHelper.showWebActivity(mActivity, mBundleManage);
                                    //请求网络
                                    BlzxApi.updateAdClick(mStrCommunityid, mStrResoureId, mStrStrategyId);
                                    return true;
                                }
                            });
                            webView.loadUrl(mStrUrl);
                        }
                    }
                }
            }
        });
    }

    /**
     * The empty-key panel and its button both open the lock-manager page, built from the API base
     * URL, with type "1".
     */
    @Event(value = {R.id.fragment_door_no_key, R.id.no_open_door_btn})
    private void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_door_no_key:
            case R.id.no_open_door_btn:
                Bundle mBundleManage = new Bundle();
                mBundleManage.putString("url", BlzxApi.API_BASE_URL + BlzxApi.url_lock_manager);
                mBundleManage.putString("type", "1");
                UIHelper.showWebActivity(getActivity(), mBundleManage);
                break;
            default:
                break;
        }
    }

    //获取Banner图
    private void initBanner() {
        // The reply comes back as GET_BANNER_SUCCESSFUL or GET_BANNER_FAIL, and the fail case
        // shows the bundled images.
        BlzxApi.getBanner("", "1", mHandlerSafe);
    }

    private void initKeyListData() {
        // Starts with null data; handler cases fill it later through updata.
        mKeyListAdapter = new KeyListAdapter(getActivity(), null);
        mRvMain.setAdapter(mKeyListAdapter);
    }

    //执行钥匙列表请求前的准备工作
    private boolean perpareForKeyListData() {
        boolean isOffline = false;
        if (!TDvice.hasInternet()) {
            isOffline = true;
            AppContext.showToastShort(R.string.NetWorkException);
        }
        return isOffline;
    }

    /**
     * 请求钥匙LIST
     */
    private void requestKeyListData() {
        if (perpareForKeyListData()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mKeyListAdapter.updata(mListKeys);
            //判断续期
            showProlongKeyDialog(mListKeys);
            return;
        }
        BlzxApi.getKeyList("", "", mHandlerSafe);
    }

    //是否显示没有钥匙的界面
    private void loadKeyView(boolean mHasKey) {
        if (mHasKey) {
            mRvMain.setVisibility(View.VISIBLE);
            mViewNoKey.setVisibility(View.GONE);
        } else {
            mRvMain.setVisibility(View.GONE);
            mViewNoKey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示本地的Banner
     */
    private void loadLocalBanner() {
        mListBannerBean = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BannerBean mBannerBean = new BannerBean();
            mBannerBean.type = "3";
            if (i == 0) {
                mBannerBean.setImg_id(R.mipmap.banner_one);
            } else if (i == 1) {
                mBannerBean.setImg_id(R.mipmap.banner_two);
            } else if (i == 2) {
                mBannerBean.setImg_id(R.mipmap.banner_three);
            }
            mListBannerBean.add(mBannerBean);
        }
        mBanner.setBannerAdapter(new MyBannerAdapter(getActivity(), mListBannerBean));
        mBanner.notifyDataHasChanged();
    }

    /**
     * 展示远程的Banner
     */
    private void loadNetBanner(List<BannerBean> mListBannerBean) {
        mBanner.setBannerAdapter(new MyBannerAdapter(getActivity(), mListBannerBean));
        mBanner.notifyDataHasChanged();
    }

    /**
     * 加载需要续期的钥匙
     *
     * @param mListKeys
     */
    private void showProlongKeyDialog(List<MiaoDouLockKey> mListKeys) {
        // Offers renewal only for keys with expire "1" whose deadline is still ahead of now, that
        // pass isLessTheanTenDay against now, and whose lifetime from start to deadline fails
        // isLessThenFiveDay. Start and deadline are epoch milliseconds compared with
        // System.currentTimeMillis().
        // The argument is iterated directly, so it must not be null.
        mListProlongKeys = new ArrayList<>();
        mListCheckProlongTime = new ArrayList<>();
        // mStrNowDay is the formatted current day. It is stored with each handled key so that key
        // is not offered again that same day.
        long mLongNowTime = System.currentTimeMillis();
        //当前时间格式化
        String mStrNowDay = MyTimeZoneUtil.times(mLongNowTime + "");
        for (MiaoDouLockKey key : mListKeys) {
            long mKeyStartTime = key.getStartTime();
            long mKeyDeadTime = key.getDeadline();
            //有效钥匙
            if (key.getExpire().equalsIgnoreCase("1")) {
                //钥匙过期时间大于当前时间-在防控时间内
                if (mKeyDeadTime > mLongNowTime && MyTimeZoneUtil.isLessTheanTenDay(mKeyDeadTime, mLongNowTime) && !MyTimeZoneUtil.isLessThenFiveDay(mKeyStartTime, mKeyDeadTime)) {
                    //判断是否检查过钥匙
                    try {
                        // Any row for this user, key id and day means the key was already handled
                        // today, and then it is left out.
                        mListCheckProlongTime = MyDBManager.keysDBDao.selector(CheckProlongKeyBean.class).where("userId", "=", AppContext.getInstance().getTel()).
                                and("lock_id", "=", key.getKeyId()).and("checkTime", "=", mStrNowDay).findAll();
                    } catch (DbException e) {

                    }
                    if (mListCheckProlongTime == null || mListCheckProlongTime.size() <= 0) {
                        //加入续期集合
                        mListProlongKeys.add(key);
                    }
                }
            }
        }
        LogUtils.log("mListProlongKeys=" + mListProlongKeys.toString());
        // The dialog cannot be dismissed by back or by touching outside, so the user must pick a
        // key and an action.
        if (mListProlongKeys != null && mListProlongKeys.size() > 0) {
            ProlongKeyDialog dialog = new ProlongKeyDialog(getActivity(), mListProlongKeys);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            //设置回调
            dialog.setCallBack(new ProlongKeyCallBack() {
                @Override
                public void myXuanZeResult(int choose, String result) {
                    LogUtils.log("result=" + result);
                    if (!TextUtils.isEmpty(result)) {
                        MiaoDouLockKey chosenKey = new MiaoDouLockKey();
                        // Result holds the chosen key id. If ids repeat, the last match wins. If
                        // nothing matches, chosenKey stays a blank MiaoDouLockKey.
                        for (MiaoDouLockKey key : mListProlongKeys) {
                            if (result.equalsIgnoreCase(key.getKeyId())) {
                                chosenKey = key;
                            }
                        }
                        //添加钥匙续期记录
                        CheckProlongKeyBean mCheckProlongKeyBean = new CheckProlongKeyBean();
                        mCheckProlongKeyBean.setId(chosenKey.getKeyId());
                        mCheckProlongKeyBean.setUserid(chosenKey.getSdk_userid());
                        mCheckProlongKeyBean.setCheckTime(mStrNowDay);
                        try {
                            MyDBManager.keysDBDao.saveOrUpdate(mCheckProlongKeyBean);
                        } catch (DbException e) {

                        }
                        LogUtils.log("删除前 mListProlongKeys=" + mListProlongKeys.toString());
                        // chosenKey is the very object from the list, so remove finds it. A blank
                        // key left over from no match removes nothing.
                        mListProlongKeys.remove(chosenKey);
                        LogUtils.log("删除后 mListProlongKeys=" + mListProlongKeys.toString());
                        // Choice 1 asks the server to renew. The dialog comes back from handler
                        // cases PROLONG_KEY_FAIL and PROLONG_KEY_SUCCESSFUL once the reply arrives. Any other choice shows the
                        // remaining keys straight away.
                        if (choose == 1) {
                            //请求续期接口
                            showWaitDialog(chosenKey.getKey_name() + "2131165310");
                            // The key id from the dialog and the key name are sent; the reply's
                            // msg.obj carries the name back for the toast.
                            BlzxApi.prolongKey(result, chosenKey.getKey_name(), mHandlerSafe);
                        } else {
                            showProlongKeyDialog(mListProlongKeys);
                        }
                    }
                }
            });
        }
    }

    /**
     * 扫描Dialog
     */
    public void showOpenSurprisedDialog() {
        MainActivity.needSensor = false;
        if (mSurpriseDialog != null && mSurpriseDialog.alertDialog != null && mSurpriseDialog.alertDialog.isShowing()) {
            mSurpriseDialog.alertDialog.dismiss();
            mSurpriseDialog.alertDialog = null;
        }
        mSurpriseDialog = new SurpriseDialog(getActivity());
    }

    /**
     * 显示修改钥匙名称Dialog
     *
     * @param mMiaoDouLockKey
     */
    private void showKeyNameWindow(final MiaoDouLockKey mMiaoDouLockKey) {
        EditKeyNameDialog dialog = new EditKeyNameDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setCallBack(new MyBaseCallBack() {
            @Override
            public void callBack(String result) {
                //修改名称
                if (!TextUtils.isEmpty(result)) {
                    requestUpdateName(mMiaoDouLockKey, result);
                }
            }
        });
    }

    /**
     * 显示分享钥匙Dialog
     *
     * @param mMiaoDouLockKey
     */
    private void showShareKeyWindow(final MiaoDouLockKey mMiaoDouLockKey) {
        MyShareKeyDialog dialog = new MyShareKeyDialog(getActivity(), mMiaoDouLockKey);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setCallBack(new MyBaseDoubleCallBack() {
            @Override
            public void callBack(String mStrStartResult, String mStrEndResult) {
                //分享钥匙
                if (!TextUtils.isEmpty(mStrStartResult) && !TextUtils.isEmpty(mStrEndResult)) {
                    //分享钥匙接口调用
                    BlzxApi.shareKey(mMiaoDouLockKey.KeyID, mMiaoDouLockKey.key_name, mStrStartResult, mStrEndResult, mHandlerSafe);
                    showWaitDialog(R.string.share_ing);
                }
            }
        });
    }

    /**
     * 请求修改钥匙名称接口
     *
     * @param mMiaoDouLockKey
     * @param mStrName
     */
    private void requestUpdateName(MiaoDouLockKey mMiaoDouLockKey, String mStrName) {
        showWaitDialog(R.string.edit_ing);
        //请求修改钥匙板名称接口
        BlzxApi.modifyKeyName(mMiaoDouLockKey, mStrName, mHandlerSafe);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销SDK
        MiaodouKeyAgent.unregisterMiaodouAgent();
        getActivity().unregisterReceiver(mReceiver);
        instance = null;
    }

    /*********************************************************MiaoDou SDK 回调START************************************************************************/
    @Override
    public void onDisconnect() {

    }

    @Override
    public void scaningDevices() {
        mOpenDoorRecord = new OpenDoorRecord();
        mOpenDoorRecord.startTime = "" + System.currentTimeMillis();
        showOpenSurprisedDialog();
    }

    @Override
    public void findAvaliableKey(MDVirtualKey mdVirtualKey) {
        open_status = "1";
        if (mdVirtualKey.invalid) {
            onError(0, 0, null);
            return;
        }
        // Covers openings that did not start with scaningDevices, so start time is still set.
        if (mOpenDoorRecord == null) {
            mOpenDoorRecord = new OpenDoorRecord();
            mOpenDoorRecord.startTime = "" + System.currentTimeMillis();
        }
        LogUtils.logs(this, "start openDoor");
        MiaodouKeyAgent.openDoor(mdVirtualKey);
    }

    @Override
    public void onComplete(int action, MDVirtualKey mdVirtualKey) {
        MiaoDouLockKey key = MiaoDouLockKey.getMiaoDouLockKey(mdVirtualKey);
        open_status = "3";
        mSurpriseDialog.showResult(key != null ? key.key_name : mdVirtualKey.name, true);
        if (mOpenDoorRecord == null) {
            mOpenDoorRecord = new OpenDoorRecord();
            mOpenDoorRecord.startTime = "" + System.currentTimeMillis();
        }
        mOpenDoorRecord.bak1 = AppContext.getInstance().getLoginUserID();
        mOpenDoorRecord.lockName = mdVirtualKey.name;
        mOpenDoorRecord.endTime = "" + System.currentTimeMillis();
        mOpenDoorRecord.errorCode = 8888;
        mOpenDoorRecord.openResult = 1;
        mOpenDoorRecord.uuid = UUID.randomUUID().toString();
        mOpenDoorRecord.userPhone = AppContext.getInstance().getTel();
        //钥匙ID
        mOpenDoorRecord.keyId = getMyKeyid(mdVirtualKey.pid);
        mOpenDoorRecord.pid = mdVirtualKey.pid;

        // Upload and broadcast happen only after the local save works; a DbException skips both.
        try {
            MyDBManager.keysDBDao.save(mOpenDoorRecord);
            //请求网络
            BlzxApi.updateOpenRecord(mHandlerSafe);
            getActivity().sendBroadcast(new Intent("com.oblerix.action.UPDATE_DOORRECORD"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The record is not reset here, so the next scan replaces it or the next tap overwrites
        // its start time and lock name.
        mSurpriseDialog.alertDialog.show();
        playMusic(mActivity, R.raw.door);//播放声音
    }

    /**
     * 播放声音
     *
     * @param context
     * @param resoure
     */
    public void playMusic(Context context, int resoure) {
        PrefUtil myPrefUtil = PrefUtil.getInstance(getActivity());
        // The sound plays only when the music switch is on. It is treated as on when never set.
        // Each call releases the last MediaPlayer and creates a new one.
        if (myPrefUtil.get(getString(R.string.sp_switch_music), true)) {
            myPrefUtil.close();
            if (player != null) {
                player.release();
            }
            // Every call replaces the previous player, which the lines above have already
            // released, so only one sound is held at a time.
            player = MediaPlayer.create(context, resoure);
            player.start();
        }
    }

    //根据PID 获取到用户绑定的钥匙id
    public String getMyKeyid(String pid) {
        for (MiaoDouLockKey key : mListKeys) {
            if (key.pid.equals(pid)) {
                return key.KeyID;
            }
        }
        return "";
    }

    /**
     * Same pid search as getMyKeyid but returns the whole key, or null when none matches.
     */
    public MiaoDouLockKey getKeyByPid(String pid) {
        for (MiaoDouLockKey key : mListKeys) {
            if (key.pid.equals(pid)) {
                return key;
            }
        }
        return null;
    }

    @Override
    public void onOpendoorGetSurpirsed(List<BigSurprise> list) {
    }

    @Override
    public void onError(int action, int errCode) {
        LogUtils.log("onError:", "action=" + action + ";errCode=" + errCode);
    }

    @Override
    public void onError(int action, int errorCode, MDVirtualKey mdVirtualKey) {
        mSurpriseDialog.showResult("", false);
        open_status = "2";
        if (mdVirtualKey != null) {
            if (mOpenDoorRecord == null) {
                mOpenDoorRecord = new OpenDoorRecord();
                mOpenDoorRecord.startTime = "" + System.currentTimeMillis();
            }
            mOpenDoorRecord.bak1 = AppContext.getInstance().getLoginUserID();
            mOpenDoorRecord.endTime = "" + System.currentTimeMillis();
            mOpenDoorRecord.errorCode = errorCode;
            mOpenDoorRecord.openResult = 0;
            mOpenDoorRecord.lockName = mdVirtualKey.name;
            mOpenDoorRecord.uuid = UUID.randomUUID().toString();
            mOpenDoorRecord.userPhone = AppContext.getInstance().getTel();
            //钥匙ID
            mOpenDoorRecord.keyId = getMyKeyid(mdVirtualKey.pid);
            mOpenDoorRecord.pid = mdVirtualKey.pid;
            try {
                MyDBManager.keysDBDao.save(mOpenDoorRecord);
                //请求网络
                BlzxApi.updateOpenRecord(mHandlerSafe);
                mOpenDoorRecord = null;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /*********************************************************MiaoDou SDK 回调END************************************************************************/
    private class KeyListAdapter extends CommonAdapter<MiaoDouLockKey> {
        public KeyListAdapter(Context context, List<MiaoDouLockKey> datas) {
            super(context, R.layout.item_keylist, datas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void convert(ViewHolder viewHolder, final MiaoDouLockKey mMiaoDouLockKey, final int position) {
            viewHolder.setText(R.id.item_keylist_tv_key, mMiaoDouLockKey.getKey_name());
            viewHolder.setText(R.id.item_keylist_tv_name, mMiaoDouLockKey.getCommunity_name());
            viewHolder.setText(R.id.item_keylist_tv_date, MyTimeZoneUtil.times(mMiaoDouLockKey.getDeadline() + ""));
            long mLongNowTime = System.currentTimeMillis();
            LogUtils.log("mLongNowTime=" + mLongNowTime);
            long mKeyStartTime = mMiaoDouLockKey.getStartTime();
            LogUtils.log("mKeyStartTime=" + mKeyStartTime);
            long mKeyDeadTime = mMiaoDouLockKey.getDeadline();
            LogUtils.log("mKeyDeadTime=" + mKeyDeadTime);
            //判断背景
            if (mMiaoDouLockKey.getExpire().equalsIgnoreCase("1")) {
                //钥匙过期时间大于当前时间-在防控时间内
                if (mKeyDeadTime > mLongNowTime && MyTimeZoneUtil.isLessTheanTenDay(mKeyDeadTime, mLongNowTime) && !MyTimeZoneUtil.isLessThenFiveDay(mKeyStartTime, mKeyDeadTime)) {
                    //过期前 10 天
                    viewHolder.setBackgroundRes(R.id.item_keylist_ll_bg, R.drawable.frame_keylist_expired);
                } else if (MyTimeZoneUtil.isLessThenFiveDay(mKeyStartTime, mKeyDeadTime) && MyTimeZoneUtil.isLessThenOneDay(mKeyDeadTime, mLongNowTime)) {
                    //一天
                    viewHolder.setBackgroundRes(R.id.item_keylist_ll_bg, R.drawable.frame_keylist_expired);
                } else {
                    viewHolder.setBackgroundRes(R.id.item_keylist_ll_bg, R.drawable.frame_keylist_default);
                }
            } else {
                viewHolder.setBackgroundRes(R.id.item_keylist_ll_bg, R.drawable.frame_keylist_default);
            }
            myViewClick(viewHolder, mMiaoDouLockKey, position);
        }

        /**
         * 设置点击事件
         *
         * @param viewHolder
         * @param mMiaoDouLockKey
         * @param position
         */
        public void myViewClick(final ViewHolder viewHolder, final MiaoDouLockKey mMiaoDouLockKey, final int position) {
            viewHolder.setOnClickListener(R.id.item_keylist_ll_open_door, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开门前判断手机的蓝牙是否开启
                    if (!CommonMethod.isBlueToothOpen(mActivity)) {
                        AppContext.showToast(getString(R.string.please_open_bluetooth));
                    } else {
                        if (mMiaoDouLockKey.getExpire().equalsIgnoreCase("2")) {
                            AppContext.showToast(R.string.key_expired_hint);
                        } else if (mMiaoDouLockKey.getExpire().equalsIgnoreCase("3")) {
                            AppContext.showToast(R.string.key_not_active_hint);
                        } else {
                            //获取要开门的钥匙
                            MDVirtualKey mMDVirtualKey = MiaodouKeyAgent.keyList.get(position);
                            LogUtils.log("mMDVirtualKey.name=" + mMDVirtualKey.name);
                            // The new dialog receives the SDK result, and the record gets a fresh
                            // start time and lock name before the door opens.
                            mSurpriseDialog = new SurpriseDialog(getActivity());
                            if (mOpenDoorRecord == null) {
                                mOpenDoorRecord = new OpenDoorRecord();
                            }
                            mOpenDoorRecord.startTime = "" + System.currentTimeMillis();
                            mOpenDoorRecord.lockName = mMDVirtualKey.name;
                            //开门
                            MiaodouKeyAgent.openDoor(mMDVirtualKey);
                        }
                    }
                }
            });
            //钥匙功能设置
            viewHolder.setOnClickListener(R.id.item_keylist_ll_key_show, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mMiaoDouLockKey.getExpire().equalsIgnoreCase("2")) {
                        AppContext.showToast(R.string.key_expired_hint);
                    } else if (mMiaoDouLockKey.getExpire().equalsIgnoreCase("3")) {
                        AppContext.showToast(R.string.key_not_active_hint);
                    } else {
                        // The key is looked up again by pid in mListKeys, so the menu acts on the
                        // stored key. Menu result 0 shares it and 1 renames it.
                        final MiaoDouLockKey mChooseKey = getKeyByPid(mMiaoDouLockKey.pid);
                        mKeyListPopuWindow = new KeyListPopuWindow(getActivity(), viewHolder.getView(R.id.iv_key_show));
                        mKeyListPopuWindow.setCallBack(new CommonCallBack() {
                            @Override
                            public void myXuanZeResult(int result) {
                                switch (result) {
                                    case 0://分享钥匙
                                        showShareKeyWindow(mChooseKey);
                                        break;
                                    case 1://修改钥匙名称
                                        showKeyNameWindow(mChooseKey);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * 接收用户变更
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.oblerix.action.USER_CHANGE":
                    //重新加载数据
                    requestKeyListData();
                    break;
                case "com.oblerix.action.LOGOUT":
                    initKeys();
                    loadKeyView(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible) {
            if (AppContext.getInstance().isLogin()) {
                requestKeyListData();
            } else {
                loadKeyView(false);
            }
            LogUtils.log(TAG, "isVisible=" + isVisible);
        } else {
            LogUtils.log(TAG, "isVisible=" + isVisible);
        }
    }

    @Override
    protected void onFragmentFirstVisible() {
        initView();
        initData();
        myOnClick();
        LogUtils.log(TAG, "isVisible=onFragmentFirstVisible");
    }

    /******************************RecyclerView分割线*******************************************************************/
    public class KeyListItemDecoration extends RecyclerView.ItemDecoration {
        private Context mContext;

        public KeyListItemDecoration(Context myContext) {
            this.mContext = myContext;
        }

        private int space;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = DensityUtil.dip2px(2);
        }
    }

    /**
     * ADAPTER
     */
    private class MyBannerAdapter extends BannerAdapter<BannerBean> {
        public MyBannerAdapter(Context context, List<BannerBean> datas) {
            super(datas);
        }

        @Override
        protected void bindTips(TextView tv, BannerBean bannerModel) {
        }

        @Override
        public void bindImage(final ImageView imageView, BannerBean bannerModel) {
            if (!TextUtils.isEmpty(bannerModel.getImg_url())) {
                Glide.with(getActivity()).load(bannerModel.getImg_url()).placeholder(R.mipmap.banner_empty).error(R.mipmap.banner_error).into(imageView);
            } else {
                LogUtils.log("bindImage=" + bannerModel.getImg_id());
                imageView.setImageResource(bannerModel.getImg_id());
            }
        }
    }
}
