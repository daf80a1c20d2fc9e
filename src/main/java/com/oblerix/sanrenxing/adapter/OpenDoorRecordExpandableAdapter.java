/*
 * Shows open-door records grouped by day in an expandable list. Each group is one
 * OpenDoorRecordsDate, and its children are that day's records, each drawn with its lock name and
 * an HH:mm time. In select state each group row shows a checkbox that writes straight into the
 * date's check flag. The caller sets isSelectState and refreshes the list for the boxes to appear
 * or disappear.
 */
package com.oblerix.sanrenxing.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.bean.OpenDoorRecord;
import com.oblerix.sanrenxing.bean.OpenDoorRecordsDate;
import com.oblerix.sanrenxing.callback.CommonCallBack;

import java.util.List;

/**
 * 开门记录：按日期分组，子项为当天的开门记录（锁名、时间）
 */
public class OpenDoorRecordExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * In select state each day shows a tick; ticking it sets the day's check flag.
	 */
	public boolean isSelectState = false;
	private Context mContext;
	private List<OpenDoorRecordsDate> mDates;
	/**
	 * Optional; while it is null, ticking a box still updates the flag but nothing is notified.
	 */
	private CommonCallBack mCallBack;

	public OpenDoorRecordExpandableAdapter(Context context, List<OpenDoorRecordsDate> dates) {
		mContext = context;
		mDates = dates;
	}

	/**
	 * Gets the position of a day whose tick was set, so the day can be expanded.
	 */
	public void setCallBack(CommonCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public int getGroupCount() {
		return mDates == null ? 0 : mDates.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getGroupCount guards against a null list, but this method and getGroup assume mDates is
		// non-null whenever groups exist. A day with null records counts as zero children.
		List<OpenDoorRecord> records = mDates.get(groupPosition).records;
		return records == null ? 0 : records.size();
	}

	@Override
	public OpenDoorRecordsDate getGroup(int groupPosition) {
		return mDates.get(groupPosition);
	}

	@Override
	public OpenDoorRecord getChild(int groupPosition, int childPosition) {
		return mDates.get(groupPosition).records.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so an id changes whenever the list is
		// reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_group, parent, false);
		}
		final OpenDoorRecordsDate date = getGroup(groupPosition);
		TextView tvDate = (TextView) convertView.findViewById(R.id.item_record_group_tv_date);
		final CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.item_record_group_cb_check);
		// 日期取前11个字符（yyyy年MM月dd日）
		tvDate.setText(date.date.length() > 11 ? date.date.substring(0, 11) : date.date);
		cbCheck.setVisibility(isSelectState ? View.VISIBLE : View.GONE);
		// The box is reset from the model on every bind, because convertView may be a recycled row
		// that showed another day.
		cbCheck.setChecked(date.check);
		// A new listener is set on each bind, capturing this row's date and position and replacing
		// the one from the row's earlier use.
		cbCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date.check = cbCheck.isChecked();
				// Only checking a box is reported; unchecking just clears the flag.
				if (date.check && mCallBack != null) {
					mCallBack.myXuanZeResult(groupPosition);
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_child, parent, false);
		}
		OpenDoorRecord record = getChild(groupPosition, childPosition);
		TextView tvName = (TextView) convertView.findViewById(R.id.item_record_child_tv_name);
		TextView tvTime = (TextView) convertView.findViewById(R.id.item_record_child_tv_time);
		tvName.setText(record.lockName);
		// startTime must be a numeric string of epoch milliseconds; anything else throws
		// NumberFormatException.
		tvTime.setText(DateFormat.format("HH:mm", Long.parseLong(record.startTime)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Records cannot be selected, so the list treats child taps as not selectable.
		return false;
	}
}
