/*
 * Shows a settings screen with a list of three on/off switches and a logout button. Each switch
 * reads its state from PrefUtil, using its localized name as the key and defaulting to on. Tapping
 * a row flips the state, writes it back under the same name and redraws the list. onViewCreated
 * first sets up the title bar, the list layout and the logout button's visibility, then loads the
 * switch data and attaches the adapter. Logging out, or tapping the back icon, leaves the screen
 * through the activity's back handling.
 */
package com.oblerix.sanrenxing.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.base.BaseFragment;
import com.oblerix.sanrenxing.bean.SettingSwitch;
import com.oblerix.sanrenxing.utils.PrefUtil;
import com.oblerix.sanrenxing.view.recyclerview.CommonAdapter;
import com.oblerix.sanrenxing.view.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_setting)
public class SettingsFragment extends BaseFragment {
    @ViewInject(R.id.rl_appbar)
    public RelativeLayout rlAppBar;
    @ViewInject(R.id.title_leftiv_user)
    public ImageView titleLeftivUser;
    @ViewInject(R.id.title_lefttv)
    public TextView titleLefttv;
    @ViewInject(R.id.title_centertv)
    public TextView titleCentertv;//中间标题
    @ViewInject(R.id.title_rightiv_community)
    public ImageView titleRightivCommunity;//右边按钮
    @ViewInject(R.id.title_righttv)
    public TextView titleRighttv;//显示右边文字按钮
    @ViewInject(R.id.fragment_setting_btn_loginout)
    private Button mBtnLogout;
    @ViewInject(R.id.fragment_setting_rv)
    RecyclerView mRvMain;

    /**
     * The same list is passed to the adapter, so the row click listener changes these objects
     * directly and redraws from them.
     */
    private List<SettingSwitch> mListSettingSwitch;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData so the RecyclerView has its layout manager before initData
        // attaches the adapter.
        initView();
        initData();
    }

    private void initView() {
        titleLefttv.setVisibility(View.GONE);
        titleLefttv.setVisibility(View.GONE);
        titleRighttv.setVisibility(View.GONE);

        titleCentertv.setText(R.string.setting);
        mRvMain.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The logout button is shown only if AppContext reports a logged-in user; this is read
        // once here and is not updated while the view exists.
        if (AppContext.getInstance().isLogin())
            mBtnLogout.setVisibility(View.VISIBLE);
        else
            mBtnLogout.setVisibility(View.GONE);
    }

    @Override
    public void currentShowing() {

    }

    private void initData() {
        mListSettingSwitch = new ArrayList<>();
        PrefUtil myPrefUtil = PrefUtil.getInstance(getActivity());
        SettingSwitch mSettingSwitchOne = new SettingSwitch();
        mSettingSwitchOne.setName(getString(R.string.sp_switch_push));
        // The localized name is both the row label and the preference key, and the default true
        // means a switch with nothing stored starts on. For example, on a fresh install all three
        // rows show as on.
        mSettingSwitchOne.setOpen(myPrefUtil.get(getString(R.string.sp_switch_push), true));
        mListSettingSwitch.add(mSettingSwitchOne);


        SettingSwitch mSettingSwitchTwo = new SettingSwitch();
        mSettingSwitchTwo.setName(getString(R.string.sp_switch_music));
        mSettingSwitchTwo.setOpen(myPrefUtil.get(getString(R.string.sp_switch_music), true));
        mListSettingSwitch.add(mSettingSwitchTwo);

        SettingSwitch mSettingSwitchThree = new SettingSwitch();
        mSettingSwitchThree.setName(getString(R.string.sp_switch_shake));
        mSettingSwitchThree.setOpen(myPrefUtil.get(getString(R.string.sp_switch_shake), true));
        mListSettingSwitch.add(mSettingSwitchThree);
        // The helper is closed once all three values are read; the row listener opens and closes
        // its own instance on each tap.
        myPrefUtil.close();
        mRvMain.setAdapter(new SettingAdapter(getActivity(), mListSettingSwitch));
    }

    @Event(value = {R.id.fragment_setting_btn_loginout, R.id.title_leftiv_user}, type = View.OnClickListener.class)
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_setting_btn_loginout:
                toLogout();
                break;
            case R.id.title_leftiv_user:
                // This uses the activity's back handling instead of finishing the activity, so the
                // host decides what closes.
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * 注销
     */
    private void toLogout() {
        // Logs out, confirms with a toast, then leaves the screen the same way the back icon does.
        AppContext.getInstance().logout();
        AppContext.showToast(R.string.loginout_sucess);
        getActivity().onBackPressed();
    }

    private class SettingAdapter extends CommonAdapter<SettingSwitch> {
        public SettingAdapter(Context context, List<SettingSwitch> datas) {
            super(context, R.layout.item_settings, datas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void convert(ViewHolder viewHolder, final SettingSwitch item, int position) {
            viewHolder.setText(R.id.item_setting_tv_name, item.getName());
            // The enabled flag of the state icon mirrors isOpen.
            viewHolder.setEnabled(R.id.item_setting_iv_state, item.isOpen());
            // Each bind sets a new listener on the row, replacing the one left by an earlier bind
            // of that view.
            myViewClick(viewHolder, item, position);
        }

        public void myViewClick(ViewHolder viewHolder, final SettingSwitch item, int position) {
            viewHolder.setOnClickListener(R.id.item_setting_main, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the in-memory state, then saves it under item.getName(). That is the
                    // same string initData reads with, so the next load sees the change. For
                    // example, a push switch that is on becomes false and is saved as false under
                    // the push name.
                    item.setOpen(!item.isOpen());
                    PrefUtil myPrefUtil = PrefUtil.getInstance(SettingsFragment.this.getActivity());
                    myPrefUtil.set(item.getName(), item.isOpen());
                    myPrefUtil.close();
                    // Rebinds every row so the state icon shows the flipped value; this also runs
                    // convert again and sets new listeners.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
