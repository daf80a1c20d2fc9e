/*
 * Adapts a list of items to the Banner. The Banner reads the count, asks for each page's image,
 * and asks for the tip of the selected page. Subclasses only bind one item to an ImageView or to
 * the tip TextView.
 */
package com.oblerix.sanrenxing.view.banner;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the Banner's pages: one image per item, and the tip text of the page shown.
 */
public abstract class BannerAdapter<T> {
    private List<T> mDataList;

    public BannerAdapter(List<T> dataList) {
        // A null list becomes an empty one, so the Banner shows zero pages instead of failing.
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    /**
     * These members are package-private, so only the Banner calls them.
     */
    int getCount() {
        return mDataList.size();
    }

    void setImageViewSource(ImageView imageView, int position) {
        bindImage(imageView, mDataList.get(position));
    }

    void selectTips(TextView tv, int position) {
        // The guard covers the Banner asking for page 0's tip on an empty list. setImageViewSource
        // has no guard, since the ViewPager only asks for positions below getCount.
        if (position < mDataList.size()) {
            bindTips(tv, mDataList.get(position));
        }
    }

    protected abstract void bindTips(TextView tv, T t);

    public abstract void bindImage(ImageView imageView, T t);
}
