/*
 * Lists the current user's successful door-open records from the local database, grouped by day in
 * an expandable list, and lets the user delete whole day groups. Each refresh runs initKeys and
 * then initRecords. The keys only decide whether the empty state offers an add-device button. The
 * records are grouped into OpenDoorRecordsDate items and handed to a new adapter. Refreshes happen
 * on showing, on visibility changes and on the USER_CHANGE broadcast that the login screen sends.
 * The right title text toggles flag_isedit between select mode and a confirm pass that deletes the
 * records of checked groups.
 */
package com.oblerix.sanrenxing.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.adapter.OpenDoorRecordExpandableAdapter;
import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.base.BaseFragment;
import com.oblerix.sanrenxing.bean.MiaoDouLockKey;
import com.oblerix.sanrenxing.bean.OpenDoorRecord;
import com.oblerix.sanrenxing.bean.OpenDoorRecordsDate;
import com.oblerix.sanrenxing.callback.CommonCallBack;
import com.oblerix.sanrenxing.db.MyDBManager;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.utils.LogUtils;
import com.oblerix.sanrenxing.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_record)
public class RecordFragment extends BaseFragment {
	private static final String TAG = "RecordFragment";
	/**
	 * A single shared fragment is built lazily by getInstance. onDestroy sets it back to null, so
	 * the next call builds a fresh one.
	 */
	private static RecordFragment instance = null;

	public static RecordFragment getInstance() {
		if (instance == null) {
			synchronized (RecordFragment.class) {
				if (instance == null) {
					instance = new RecordFragment();
				}
			}
		}
		return instance;
	}


	@ViewInject(R.id.rl_appbar)
    private RelativeLayout rlAppBar;

	@ViewInject(R.id.title_lefttv)
	private TextView titleLefttv;

	@ViewInject(R.id.title_centertv)
	private TextView titleCentertv;

	@ViewInject(R.id.title_righttv)
	private TextView titleRighttv;

	@ViewInject(R.id.title_leftiv_user)
	private ImageView titleLeftivUser;

	@ViewInject(R.id.title_rightiv_community)
	private ImageView titleRightivCommunity;

	@ViewInject(R.id.fragment_record_lv_opendate)
	ExpandableListView lv_opendate;

	public List<MiaoDouLockKey> mListKeys;

	private List<OpenDoorRecordsDate> recordDates;
	@ViewInject(R.id.frgament_record_ll_no_record)
	private LinearLayout mLlNoRecord;

	@ViewInject(R.id.frgament_record_ll_no_record_info)
	private TextView mTvNoRecord;

	@ViewInject(R.id.frgament_record_ll_no_record_btn)
	private Button mBtnAddDevice;

	private boolean mIsHasRecord = false;
	private OpenDoorRecordExpandableAdapter adapter;
	MainActivity mActivity;
	boolean flag_isedit;

	/**
	 * Registered on the hosting activity in onViewCreated and removed in onDestroy. A user change
	 * reloads both keys and records, so the list follows the new account.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
            case "com.oblerix.action.USER_CHANGE":
                initKeys();
                initRecords();
                break;
            default:
                break;
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity = (MainActivity) getActivity();
		IntentFilter filter = new IntentFilter("com.oblerix.action.USER_CHANGE");
        mActivity.registerReceiver(mReceiver, filter);
	}
	@Override
	public void currentShowing() {
		// initKeys must run before initRecords because the empty-record branch reads mListKeys.
		initView();
		initKeys();
		initRecords();
	}

	public void initView() {
		titleLeftivUser.setVisibility(View.GONE);
		titleLefttv.setVisibility(View.GONE);

		titleRighttv.setVisibility(View.VISIBLE);
		titleRightivCommunity.setVisibility(View.GONE);
		titleCentertv.setText(R.string.main_tab_record);
		mTvNoRecord.setText(R.string.no_opne_door_record);
	}

	public void initKeys() {
		// Reset first so a failed query leaves null, which initRecords treats as no keys and shows
		// the add-device button.
		mListKeys = null;
		try {
			mListKeys = MyDBManager.keysDBDao.selector(MiaoDouLockKey.class).where("userId", "=", AppContext.getInstance().getTel()).findAll();
		} catch (DbException e) {
		}
	}
		private List<OpenDoorRecord> records;
		private void initRecords() {
			// 查询所有记录
			try {
				 records = MyDBManager.keysDBDao.selector(OpenDoorRecord.class).findAll();
				 // Keeps records with open_result "1" whose bak1 is the login user ID or empty,
				 // ordered by start_time with the descending flag set. This result replaces the
				 // unfiltered query just above.
				 records = MyDBManager.keysDBDao.selector(OpenDoorRecord.class).where("open_result", "=", "1").and(WhereBuilder.b("bak1", "=", AppContext.getInstance().getLoginUserID()).or("bak1","=","")).orderBy("start_time",true).findAll();
			} catch (DbException e) {
				e.printStackTrace();
			}
			// 如果存在开锁记录 显示
			if (records != null && records.size() > 0) {
				mLlNoRecord.setVisibility(View.GONE);
				lv_opendate.setVisibility(View.VISIBLE);

				recordDates = new ArrayList<OpenDoorRecordsDate>();
				// 按日期（前11个字符）分组
				for (OpenDoorRecord record : records) {
					// The pattern puts the day first: 4 year digits, 年, 2 month digits, 月, 2 day
					// digits and 日 make exactly 11 characters. So substring(0,11) below compares
					// only the day and drops the HH:mm part.
					String date = DateFormat.format("yyyy年MM月dd日HH:mm", Long.parseLong(record.startTime)).toString();
					boolean isHava = false;
					for (int i = 0 ; i < recordDates.size();i++){
						OpenDoorRecordsDate recordsDate = recordDates.get(i);
						// Linear search over the existing groups. A group keeps the full date
						// string of the first record added to it, and records join groups in query
						// order.
						if (recordsDate.date.substring(0,11).equals(date.substring(0,11))){
							isHava = true;
							recordsDate.records.add(record);
							break;
						}
					}
					if (!isHava){
						OpenDoorRecordsDate recordsDate = new OpenDoorRecordsDate();
						recordsDate.date = date;
						recordsDate.records = new ArrayList<>();
						recordsDate.records.add(record);
						recordDates.add(recordsDate);
					}
				}

				// A fresh adapter is built on every refresh. When the adapter reports a group
				// index through the callback, that group is expanded.
				adapter = new OpenDoorRecordExpandableAdapter(mActivity, recordDates);
				lv_opendate.setAdapter(adapter);
				adapter.setCallBack(new CommonCallBack() {
					@Override
					public void myXuanZeResult(int result) {
						lv_opendate.expandGroup(result);
					}
				});


				// The delete action is offered only when there are records to delete.
				titleRighttv.setVisibility(View.VISIBLE);
				titleRighttv.setText(R.string.del);
			} else {
				titleRighttv.setVisibility(View.GONE);
				// 没有开锁记录时显示空白
				mLlNoRecord.setVisibility(View.VISIBLE);
				// 无锁具为空
				if (mListKeys != null && mListKeys.size() > 0)

				{
					mBtnAddDevice.setVisibility(View.GONE);
				}else {
					mBtnAddDevice.setVisibility(View.VISIBLE);
				};
				lv_opendate.setVisibility(View.GONE);
				// When an earlier refresh had set an adapter, an empty one replaces it so no
				// earlier groups stay behind it.
				if (adapter!=null){
					adapter = new OpenDoorRecordExpandableAdapter(mActivity, new ArrayList<OpenDoorRecordsDate>());
					adapter.setCallBack(new CommonCallBack() {
						@Override
						public void myXuanZeResult(int result) {
							lv_opendate.expandGroup(result);
						}
					});
					lv_opendate.setAdapter(adapter);
				}
			}


		}

		@Event({R.id.title_righttv,R.id.frgament_record_ll_no_record_btn})
		private void myOnClick(View v){
			switch (v.getId()) {
				case R.id.title_righttv:
					//确认操作
					if (flag_isedit){
						// Second tap (confirm): every record in a checked group is deleted by
						// record_id. Then select mode ends and the list is rebuilt from the
						// database.
						for (OpenDoorRecordsDate date : recordDates) {
							if (date.check) {
								LogUtils.log(TAG,"onclick record check =="+date.check);
								if (date.records != null && date.records.size() > 0) {
									for (OpenDoorRecord record : date.records) {
										WhereBuilder wherebuilder = WhereBuilder.b("record_id", "=", record.record_id);
										try {
											MyDBManager.keysDBDao.delete(OpenDoorRecord.class,wherebuilder);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								}

							}
						}
						titleRighttv.setText("删除");
						adapter.isSelectState = false;
						adapter.notifyDataSetChanged();
						initRecords();
					}else {
						//删除 进入编辑模式
						if (adapter == null){
							// First tap with no list yet: break skips the toggle below, so
							// flag_isedit stays false and the next tap tries again.
							break;
						}
						adapter.isSelectState = true;
						titleRighttv.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						titleRighttv.setVisibility(View.VISIBLE);
						titleRighttv.setText("确定");
					}
					// Toggled only after a completed branch, so the label and flag_isedit stay in
					// step.
					flag_isedit = !flag_isedit;
					break;
				case R.id.frgament_record_ll_no_record_btn:
					// Opens the lock management web page built from BlzxApi's base URL, with type
					// "1".
					Bundle mBundleManage = new Bundle();
					mBundleManage.putString("url", BlzxApi.API_BASE_URL + BlzxApi.url_lock_manager);
					mBundleManage.putString("type", "1");
					UIHelper.showWebActivity(getActivity(), mBundleManage);
					break;
				default:
					break;
			}
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		  getActivity().unregisterReceiver(mReceiver);
		instance = null;
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		// Reloads keys and records each time the fragment becomes visible; becoming hidden does
		// nothing.
		if(isVisible) {
			initKeys();
			initRecords();
		}
	}

	@Override
	protected void onFragmentFirstVisible() {
		initView();
	}
}
