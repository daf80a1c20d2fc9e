/*
 * Displays a text handed over in the launching intent's "content" extra under the scan-result
 * title, and closes when the left title icon is tapped. init reads the extra into mStrResult,
 * initView trims the title bar, and initData puts the stored text into tvContent.
 */
package com.oblerix.sanrenxing.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_show_info)
public class ShowInfoActivity extends BaseActivity {

	@ViewInject(R.id.tv_content)
	public TextView tvContent;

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

	private String mStrResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Without extras mStrResult stays null, which initData treats the same as an empty string.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mStrResult = mBundle.getString("content");
		}
	}

	@Override
	public void initView() {
		titleLefttv.setVisibility(View.GONE);
		titleLefttv.setVisibility(View.GONE);
		titleRighttv.setVisibility(View.GONE);
		titleCentertv.setText(R.string.scan_result);
	}

	@Override
	public void initData() {
		// For null or empty content the text view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(mStrResult)) {
			tvContent.setText(mStrResult);
		}
	}

	/**
	 * initView hides only the title text views, so this left icon stays visible as the back
	 * button.
	 */
	@Event(R.id.title_leftiv_user)
	private void back(View view) {
		finish();
	}
}
