/*
 * RecyclerView adapter over a list of items. Every row is inflated from the same layout into the
 * shared ViewHolder. Subclasses fill a row in convert. updata swaps the list and redraws every
 * row.
 */
package com.oblerix.sanrenxing.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oblerix.sanrenxing.view.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list, one row layout for every item. A null list is empty.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        // A null list becomes an empty one, so getItemCount is 0 rather than throwing.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params.
        // The RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Shows the given list in place of the current one.
     */
    public void updata(List<T> datas) {
        // The given list object is kept, not copied. Later changes to it show at the next bind,
        // but only after a notify call.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        // Rebinds all rows, since the old and new lists are not compared.
        notifyDataSetChanged();
    }

    public abstract void convert(ViewHolder viewHolder, T item, int position);
}
